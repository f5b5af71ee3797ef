/*
 * Overlays a licensing message on the home-screen widgets of the first installed provider that
 * matches this app's package. processWidgetFromAppContext finds that provider and passes its
 * widget ids to updateWidget. For each widget, updateWidget inflates the initial layout locally,
 * gathers its ImageViews into the static imageViews list through collectImageViews, draws the
 * message over them with setBitmapsOnViews, and pushes the result.
 */
package com.lorrivia.drm;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import com.lorrivia.xgen.core.drm.licensing.Logger;

import java.util.ArrayList;
import java.util.List;

class WidgetHelper {
	public static final String TAG = WidgetHelper.class.getSimpleName();

	/**
	 * Filled by collectImageViews and read by setBitmapsOnViews; the list only holds valid
	 * contents for the widget currently being updated.
	 */
	private static ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

	/**
	 * Each ImageView starts from a blank 200×200 bitmap, or a copy of its own bitmap if it has
	 * one. The bitmap is overlaid only when the message is non-blank, then set on the view with
	 * the same id through setImageBitmap.
	 */
	private static void setBitmapsOnViews(Context context, RemoteViews views, String message, ArrayList<ImageView> imageViews2) {
		for (int v = 0; v < imageViews2.size(); v++) {
			Bitmap immutableOldBMP = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
			Drawable d = imageViews2.get(v).getDrawable();

			if (d != null && d instanceof BitmapDrawable) {
				BitmapDrawable bitDrawable = (BitmapDrawable) d;
				Bitmap bitmap = bitDrawable.getBitmap();
				if (bitmap != null) {
					immutableOldBMP = Bitmap.createBitmap(bitmap);
					// A Canvas can draw only into a mutable bitmap, so the copy is made mutable
					// and in ARGB_8888 whatever the source config.
					immutableOldBMP = immutableOldBMP.copy(Bitmap.Config.ARGB_8888, true);
				}
			}

			if (message != null && message.trim().length() > 0) {
				drawTextOnBitmap(context, immutableOldBMP, message);
			}
			
			views.setBitmap(imageViews2.get(v).getId(), "setImageBitmap", immutableOldBMP);
		}
	}
	
	/**
	 * Walks the tree depth-first and appends every ImageView it finds, without descending into
	 * ImageViews; rootView must be a ViewGroup.
	 */
	private static void collectImageViews(View rootView){
		ViewGroup group = (ViewGroup) rootView;
		View child = null;
		for (int i = 0; i < group.getChildCount(); i++) {
			child = group.getChildAt(i);
			Logger.debug(child.getClass().getName());
			if (child instanceof ImageView) {
				imageViews.add((ImageView)group.getChildAt(i));
			}else{
				if(child instanceof ViewGroup){
					collectImageViews(child);
				}
			}
		}
	}
	
	/**
	 * Tints the whole bitmap with half-transparent blue, then draws the text wrapped to the bitmap
	 * width and centered from the top edge; the bitmap is changed in place.
	 */
	public static Bitmap drawTextOnBitmap(Context context, Bitmap bitmap, String text) {
		Canvas canvas = new Canvas(bitmap);
		canvas.save();
		TextPaint textPaint = new TextPaint();
		int color = Color.WHITE;

		StaticLayout textLayout = null;

		float scale = context.getResources().getDisplayMetrics().density;
		// The width is integer-divided, so a 200 px wide bitmap at density 2.0 gives 200 / 32 = 6,
		// then 6 × 2.0 = 12 px text.
		float fontDivisor = canvas.getWidth() / 32;

		Logger.debug("[width,height,scale]=(" + bitmap.getWidth() + ", " + bitmap.getHeight() + ", " + scale + ")");

		float tempFontSize;

		tempFontSize = fontDivisor * scale;

		textPaint.setColor(color);
		textPaint.setStyle(Paint.Style.FILL);

		textPaint.setAntiAlias(true);
		textPaint.setStrokeWidth(6);
		textPaint.setTextSize(tempFontSize);
		textPaint.setShadowLayer(4, 4, 4, Color.GRAY);

		textLayout = new StaticLayout(text, textPaint, canvas.getWidth(), Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

		canvas.restore();
		Paint p = new Paint();
		p.setStyle(Style.FILL);
		p.setColor(Color.BLUE);
		p.setAlpha(128);

		Rect wholeScreen = new Rect();
		wholeScreen.top = 0;
		wholeScreen.left = 0;
		wholeScreen.bottom = canvas.getHeight();
		wholeScreen.right = canvas.getWidth();

		canvas.drawRect(wholeScreen, p);
		textLayout.draw(canvas);

		return bitmap;
	}

	/**
	 * Returns after the first matching provider, so at most one provider's widgets change; any
	 * exception is logged and swallowed.
	 */
	public static void processWidgetFromAppContext(Context context, String message) throws NameNotFoundException {
		try {
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			ComponentName comp = null;
			List<AppWidgetProviderInfo> providers = widgetManager.getInstalledProviders();

			if (providers != null) {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
				ActivityInfo[] list = info.receivers;
				for (AppWidgetProviderInfo provider : providers) {
					comp = provider.provider;
					Logger.debug("processWidgetFromAppContext:" + comp.getClassName());
					for (int i = 0; i < list.length; i++) {
						if (list[i].packageName.equals(comp.getPackageName())) {
							int[] appWidgetIds = widgetManager.getAppWidgetIds(comp);
							updateWidget(context, message, widgetManager, appWidgetIds);
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

	/**
	 * Each id has its own try block, so one failure is logged while the other widgets are still
	 * updated.
	 */
	public static void updateWidget(Context context, String message, AppWidgetManager widgetManager, int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			try {
				AppWidgetProviderInfo appWidgetInfo = widgetManager.getAppWidgetInfo(appWidgetIds[i]);
				if (appWidgetInfo != null) {
					int layoutId = appWidgetInfo.initialLayout;
					RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
					// Applied into a throwaway parent only to obtain real views whose ImageViews
					// and ids can be found.
					View rootView = views.apply(context, new LinearLayout(context));
					
					// The list is cleared once per widget, before its image views are collected.
					imageViews.clear();
					collectImageViews(rootView);
					setBitmapsOnViews(context, views, message, imageViews);

					views.reapply(context, rootView);
					// Push update for this widget to the home screen
					widgetManager.updateAppWidget(appWidgetIds[i], views);
				}
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
		}
	}
}
