/*
 * Stand-in for the afinal library (net.tsz.afinal), which no registry here serves.
 * When the content view is set, every field of the concrete class annotated @ViewInject gets
 * findViewById(id); a non-empty click gets an OnClickListener that calls that method
 * (void m(View), found with getDeclaredMethod). A view of another type or a missing method is
 * only printed, as afinal does.
 */
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

public abstract class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initInjectedView();
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		initInjectedView();
	}

	private void initInjectedView() {
		for (Field field : getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			try {
				View view = findViewById(inject.id());
				if (view == null) {
					continue;
				}
				field.setAccessible(true);
				field.set(this, view);
				if (inject.click().length() > 0) {
					view.setOnClickListener(new ClickMethod(inject.click()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class ClickMethod implements View.OnClickListener {
		private final String name;

		ClickMethod(String name) {
			this.name = name;
		}

		@Override
		public void onClick(View v) {
			try {
				Method method = FinalActivity.this.getClass().getDeclaredMethod(name, View.class);
				method.invoke(FinalActivity.this, v);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
