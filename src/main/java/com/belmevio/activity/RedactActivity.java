/*
 * Wraps a PopupWindow that offers two query choices, by category or by name, over the calling
 * activity. A click goes first to the caller's listener and then, by reflection, to a public
 * method on the caller named after the chosen item.
 */
package com.belmevio.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belmevio.R;
import com.common.Logger;

/**
 * 商品查询的弹出菜单（一个PopupWindow，不是Activity）：按类别查询 / 按名称查询。
 * 选中一项时先交给调用页的监听（关闭弹窗），再调用调用页的select_category(View)或select_name(View)。
 * It holds the PopupWindow instead of extending it: the callers pass findViewById(...) to
 * showAtLocation, which against PopupWindow's View and IBinder overloads does not compile.
 */
public class RedactActivity {
	private final PopupWindow window;

	public RedactActivity(final Activity context, final View.OnClickListener itemsOnClick) {
		View menu = LayoutInflater.from(context).inflate(R.layout.redact_activity, null);
		// The final true makes the window focusable, so it receives key events such as back while
		// it is shown.
		window = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setOutsideTouchable(true);
		// A fully transparent background is set along with outside-touchable so that touches
		// outside the popup can dismiss it.
		window.setBackgroundDrawable(new ColorDrawable(0x00000000));
		View.OnClickListener choose = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemsOnClick.onClick(v);
				String method = v.getId() == R.id.select_category ? "select_category" : "select_name";
				try {
					// getMethod finds only public methods that take one View; if the caller has
					// none, the exception is logged and nothing else happens.
					context.getClass().getMethod(method, View.class).invoke(context, v);
				} catch (Exception e) {
					Logger.debug(e.getMessage());
				}
			}
		};
		menu.findViewById(R.id.select_category).setOnClickListener(choose);
		menu.findViewById(R.id.select_name).setOnClickListener(choose);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		window.dismiss();
	}
}
