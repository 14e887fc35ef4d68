/*
 * Makes each home-screen widget instance launch CracsActivity when its button is tapped. On every
 * update it builds RemoteViews from the appwidget layout and pushes them to each widget id in
 * turn.
 */
package com.jalbeza.lw.brokenglass.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.jalbeza.lw.brokenglass.CracsActivity;
import com.jalbeza.lw.brokenglass.R;

public class BrokenGlassWidgetProvider extends AppWidgetProvider {

	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
        int[] widgetIds) {

          // An empty id array changes no widget; each id gets its own RemoteViews, but all share
          // an equal PendingIntent, since the intent and request code 0 never vary.
          for (int widgedId : widgetIds) {
            
            Intent intent = new Intent(context, CracsActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);

            
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.appwidget);
            remoteViews.setOnClickPendingIntent(R.id.imageButtonWidget,
                pendingIntent);
            
            // Replaces that widget's whole layout, so the click binding has to be set on the views
            // before this call.
            appWidgetManager.updateAppWidget(widgedId, remoteViews);
          }
    }	
}
