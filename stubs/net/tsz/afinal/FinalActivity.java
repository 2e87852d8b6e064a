/*
 * Replacement for the afinal library's FinalActivity (the library is not served by any registry):
 * setContentView(int) binds every @ViewInject field of the activity; initInjectedView binds those
 * of any object against a view it has inflated.
 */
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView(this);
	}

	public static void initInjectedView(Activity activity) {
		initInjectedView(activity, activity.getWindow().getDecorView());
	}

	public static void initInjectedView(final Object injectedSource, View sourceView) {
		for (Field field : injectedSource.getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			try {
				View view = sourceView.findViewById(inject.id());
				field.setAccessible(true);
				field.set(injectedSource, view);
				if (inject.click().length() > 0) {
					final Method method = injectedSource.getClass().getMethod(inject.click(), View.class);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								method.invoke(injectedSource, v);
							} catch (Exception e) {
								throw new RuntimeException(e);
							}
						}
					});
				}
			} catch (Exception e) {
				throw new RuntimeException("ViewInject failed on " + field.getName(), e);
			}
		}
	}
}
