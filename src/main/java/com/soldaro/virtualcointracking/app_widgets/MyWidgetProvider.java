/*
 * Draws home-screen widgets that each show one coin's price, its 1h, 24h and 7d changes, a 7-day
 * chart and the refresh time, with each widget's coin, currency and display options kept under
 * "widget_<id>_..." keys in SharedPrefs. onUpdate picks the configured widgets and either draws
 * them straight from quotes cached in Realm, when that cache is fresh, or, when online, starts a
 * WidgetUpdateTask that fetches one quote per widget off the main thread. The task draws the
 * results on the main thread and schedules up to three further fetches ten seconds apart. Taps on
 * a widget come back through onReceive and open FlowActivity for that widget's coin.
 */
package com.soldaro.virtualcointracking.app_widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.FlowActivity;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.data.RealmManager;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;
import com.soldaro.virtualcointracking.remote.NetworkMonitor;

import retrofit2.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MyWidgetProvider extends AppWidgetProvider {

	/**
	 * SimpleDateFormat is not thread-safe. This shared instance is only used from updateWidget,
	 * which runs on the main thread (onUpdate and onPostExecute).
	 */
	private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Bound to the looper of the thread that builds the provider, so delayed retries posted on it
	 * start their tasks on that thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Builds a fresh RemoteViews for one widget from the quote and that widget's stored options,
	 * then replaces the widget's views with it, so any field not set here shows the layout
	 * default.
	 */
	private void updateWidget(CoinQuote ticker,String symbol,int widgetId,Context context) {
		Log.d("cryptowidget", System.currentTimeMillis() + ": widget " + symbol + " updateWidget()");
		// Missing keys fall back to defaults: coin id "bitcoin", currency "USD", colorize on and
		// transparency off.
		String coinId = SharedPrefs.getString("widget_" + widgetId + "_id", "bitcoin");
		String currency = SharedPrefs.getString("widget_" + widgetId + "_cur", "USD");
		// Boolean.valueOf yields true only for "true" in any letter case, so any other stored text
		// turns the option off.
		boolean colorize = Boolean.valueOf(SharedPrefs.getString("widget_" + widgetId + "_colorize", "true"));
		boolean transparent = Boolean.valueOf(SharedPrefs.getString("widget_" + widgetId + "_transparent", "false"));
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		if (transparent) {
			rv.setInt(R.id.virtual_tracing_coin_widget_rootLayout, "setBackgroundColor", Color.parseColor("#200F4C85"));
		}
		// The price is formatted in the widget's own currency; the 1h, 24h and 7d blocks below all
		// follow the same rule.
		String lastPrice = MainApplication.formatAmount(ticker.getPrice(currency), currency, true);
		String symbolVertical = "";
		for (int i = 0; i < symbol.length() - 1; i++) {
			symbolVertical += symbol.charAt(i) + "\n";
		}
		symbolVertical += symbol.charAt(symbol.length() - 1);
		rv.setTextViewText(R.id.widgetPair, symbol);
		rv.setTextViewText(R.id.widgetPair_lastPrice, lastPrice);
		// The sign sets the look. A positive change gets a leading plus, an up arrow and, with
		// colorize, green text, e.g. 1.234 becomes "+1.23%" with the default locale's decimal
		// mark. A negative change keeps its own minus and gets a down arrow and red text. Zero
		// sets the image resource to -1 and leaves the text as laid out. NaN matches no branch, so
		// nothing is set.
		if(ticker.getPercentChange1h() > 0) {
			if (colorize) {
				rv.setTextColor(R.id.last1h, context.getResources().getColor(R.color.pale_green2));
			}
			rv.setTextViewText(R.id.last1h, String.format(Locale.getDefault(), "+%.2f%%", ticker.getPercentChange1h()));
			rv.setImageViewResource(R.id.last1hImg, R.drawable.ic_menu_up_80ff8e_100);
		}else if(ticker.getPercentChange1h() < 0) {
			if (colorize) {
				rv.setTextColor(R.id.last1h, context.getResources().getColor(R.color.pale_red2));
			}
			rv.setTextViewText(R.id.last1h, String.format(Locale.getDefault(), "%.2f%%", ticker.getPercentChange1h()));
			rv.setImageViewResource(R.id.last1hImg, R.drawable.ic_menu_down_ffa49e_100);
		}else if(ticker.getPercentChange1h() == 0){
			rv.setImageViewResource(R.id.last1hImg, -1);
		}
		if(ticker.getPercentChange24h() > 0) {
			if (colorize) {
				rv.setTextColor(R.id.last24h, context.getResources().getColor(R.color.pale_green2));
			}
			rv.setTextViewText(R.id.last24h, String.format(Locale.getDefault(), "+%.2f%%", ticker.getPercentChange24h()));
			rv.setImageViewResource(R.id.last24hImg, R.drawable.ic_menu_up_80ff8e_100);
		}else if(ticker.getPercentChange24h() < 0) {
			if (colorize) {
				rv.setTextColor(R.id.last24h, context.getResources().getColor(R.color.pale_red2));
			}
			rv.setTextViewText(R.id.last24h, String.format(Locale.getDefault(), "%.2f%%", ticker.getPercentChange24h()));
			rv.setImageViewResource(R.id.last24hImg, R.drawable.ic_menu_down_ffa49e_100);
		}else if(ticker.getPercentChange24h() == 0){
			rv.setImageViewResource(R.id.last24hImg, -1);
		}
		if(ticker.getPercentChange7d() > 0) {
			if (colorize) {
				rv.setTextColor(R.id.last7d, context.getResources().getColor(R.color.pale_green2));
			}
			rv.setTextViewText(R.id.last7d, String.format(Locale.getDefault(), "+%.2f%%", ticker.getPercentChange7d()));
			rv.setImageViewResource(R.id.last7dImg, R.drawable.ic_menu_up_80ff8e_100);
		}else if(ticker.getPercentChange7d() < 0) {
			if (colorize) {
				rv.setTextColor(R.id.last7d, context.getResources().getColor(R.color.pale_red2));
			}
			rv.setTextViewText(R.id.last7d, String.format(Locale.getDefault(), "%.2f%%", ticker.getPercentChange7d()));
			rv.setImageViewResource(R.id.last7dImg, R.drawable.ic_menu_down_ffa49e_100);
		}else if(ticker.getPercentChange7d() == 0){
			rv.setImageViewResource(R.id.last7dImg, -1);
		}
		// Shows the local time of this redraw in 24-hour form.
		rv.setTextViewText(R.id.widgetLastUpdate, timeFormat.format(new Date(System.currentTimeMillis())));
		int threeHourPeriods = (int)Math.ceil((double)System.currentTimeMillis() / (double)3 / 60 / 60 / 1000); // number of three-hour periods since the epoch
		// The sparkline is found by the coin's id in coinExtras, which is keyed by ticker symbol;
		// with no entry no chart is loaded, and otherwise Picasso loads it asynchronously into
		// this widget's view.
		if(MainApplication.coinExtras != null && MainApplication.coinExtras.containsKey(ticker.getSymbol())) {
			String url = "https://s2.coinmarketcap.com/generated/sparklines/web/7d/usd/" + MainApplication.coinExtras.get(ticker.getSymbol()).getCMCId() + ".png";
			if(threeHourPeriods != 0) Picasso.with(context).load(url).into(rv, R.id.chart7days, new int[]{widgetId});
		}
		// Tapping the refresh view broadcasts an update back to this provider; since onUpdate
		// looks up every configured widget itself, the ids carried here don't limit which widgets
		// refresh.
		Intent intentUpdate = new Intent(context, MyWidgetProvider.class);
		intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] idArray = new int[]{0};
		intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idArray);
		// Request code 0 with FLAG_UPDATE_CURRENT makes all widgets share one such pending intent.
		PendingIntent pendingUpdate = PendingIntent.getBroadcast(context, 0, intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.widgetUpdate, pendingUpdate);
		Intent clickIntent = new Intent(context, MyWidgetProvider.class);
		clickIntent.setAction("ACTION_CLICK");
		clickIntent.putExtra("tickerId", coinId);
		// Using widgetId as the request code gives each widget its own click intent carrying its
		// own coin id; FLAG_CANCEL_CURRENT replaces one left over from an earlier draw.
		PendingIntent clickPI = PendingIntent.getBroadcast(context, widgetId, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		rv.setOnClickPendingIntent(R.id.virtual_tracing_coin_widget_rootLayout, clickPI);
		AppWidgetManager awm = AppWidgetManager.getInstance(context);
		awm.updateAppWidget(widgetId, rv);
	}

	@Override
	public void onDeleted(Context context, int[] widgetIds) {
		// The "_crypto" key marks a configured widget, and onUpdate selects widgets by it too;
		// without that key none of the widget's keys are removed.
		for (int widgetId : widgetIds) {
			if (SharedPrefs.contains("widget_" + widgetId + "_crypto")) {
				SharedPrefs.remove("widget_" + widgetId + "_id");
			   SharedPrefs.remove("widget_" + widgetId + "_crypto");
			   SharedPrefs.remove("widget_" + widgetId + "_cur");
			   SharedPrefs.remove("widget_" + widgetId + "_colorize");
			   SharedPrefs.remove("widget_" + widgetId + "_transparent");
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The superclass call comes first so standard widget broadcasts still reach onUpdate and
		// onDeleted; ACTION_CLICK, sent by the tap intent built in updateWidget, opens
		// FlowActivity.
		super.onReceive(context, intent);
		String action = intent.getAction();
		if(action != null && action.equals("ACTION_CLICK")) {
			Intent activityIntent = new Intent(context, FlowActivity.class);
			// A receiver context has no task of its own, so a new task is needed to start the
			// activity.
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activityIntent.putExtra("tickerId", intent.getStringExtra("tickerId"));
			activityIntent.putExtra("type", 4);
			context.startActivity(activityIntent);
		}else if(TextUtils.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, action)){
		}
	}

	/**
	 * Input of one fetch round: the context to draw with and the ids of the widgets to refresh.
	 */
	private class UpdateRequest
	{
		public Context context;
		public List<Integer> widgetIds;
	}

	/**
	 * One widget's fetch result; only entries whose quote arrived are returned.
	 */
	private class WidgetEntry
	{
		public Context context;
		public String coinId;
		public String symbol;
		public int widgetId;
		public CoinQuote ticker;
	}

	/**
	 * doInBackground does the network fetch off the main thread, and onPostExecute draws the
	 * results back on it.
	 */
	private class WidgetUpdateTask extends AsyncTask<UpdateRequest, Void, List<WidgetEntry>> {
		@Override
		protected List<WidgetEntry> doInBackground(UpdateRequest... params) {
			return loadTickers(params);
		}

		@Override
		protected void onPostExecute(List<WidgetEntry> widgetQuotes) {
			updateWidgetsAndRetry(widgetQuotes);
		}

		/**
		 * Returns an empty list when offline, so nothing is redrawn and no retry follows. Widgets
		 * whose response fails or holds no quotes are skipped, and an exception ends the loop but
		 * keeps the entries gathered before it.
		 */
		protected List<WidgetEntry> loadTickers(UpdateRequest... params)
		{
			List<WidgetEntry> widgetQuotes = new ArrayList<>();

			if (NetworkMonitor.getInstance().isOnline()) {
				try {
					UpdateRequest request = params[0];
					for(int widgetId : request.widgetIds) {
						WidgetEntry entry = new WidgetEntry();
						String symbol = SharedPrefs.getString("widget_" + widgetId + "_crypto", "BTC");
				      String coinId = SharedPrefs.getString("widget_" + widgetId + "_id", "BTC");
				      entry.coinId = coinId;
						entry.symbol = symbol;
						entry.widgetId = widgetId;
						entry.context = request.context;
				      // A synchronous call, which can run here because this method is called from
				      // doInBackground.
				      Response<List<CoinQuote>> response = MainApplication.apiProvider.getMarketApi().getCoinTicker(coinId, "bitcoin").execute();
						if (response != null && response.isSuccessful()) {
				         List<CoinQuote> tickers = response.body();
				         if (tickers.size() <= 0)
				            continue;
				         // Only the first quote of the response is used.
				         CoinQuote ticker = tickers.get(0);
				         entry.ticker = ticker;
				         widgetQuotes.add(entry);
				      }
					}
				} catch (Exception e) {
					Log.e("MyWidgetProvider", e.toString());
				}
			}

			return widgetQuotes;
		}

		/**
		 * Redraws each fetched widget. Then, if any quote came back and fewer than three retries
		 * have been scheduled since the last onUpdate, it schedules another round for just those
		 * widgets.
		 */
		protected void updateWidgetsAndRetry(List<WidgetEntry> widgetQuotes)
		{
			for(WidgetEntry entry: widgetQuotes){
				if(entry.ticker != null){
					updateWidget(entry.ticker, entry.symbol, entry.widgetId, entry.context);
				}
			}
			if (widgetQuotes.size() > 0 && retryCount < 3) {
				final UpdateRequest request = new UpdateRequest();
				request.context = widgetQuotes.get(0).context;
				request.widgetIds = new ArrayList<>();
				for(WidgetEntry entry: widgetQuotes){
					request.widgetIds.add(entry.widgetId);
				}
				// 5 * 1000 * 2 = 10,000 ms between rounds.
				long retryInterval = 5 * 1000 * 2L;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						new WidgetUpdateTask().execute(request);
					}
				}, retryInterval);

				// Counted when scheduled, so at most three follow-up rounds run after each reset
				// in onUpdate.
				retryCount++;
			}
		}
	}

	/**
	 * Shared by onUpdate, which resets it, and updateWidgetsAndRetry, which raises it.
	 */
	private int retryCount = 0;

	/**
	 * Ignores appWidgetIds and instead takes every widget of this provider that has a "_crypto"
	 * key; with none it returns without drawing.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		UpdateRequest request = new UpdateRequest();
		request.context = context;
		request.widgetIds = new ArrayList<>();

		int[] thisWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MyWidgetProvider.class));
		for(int widgetId : thisWidgetIds) {
		   if (SharedPrefs.contains("widget_" + widgetId + "_crypto")) {
		      request.widgetIds.add(widgetId);
		   }
		}
		if(request.widgetIds.size() <= 0)
			return;

		// Counts cached quotes of every coin, so a fresh cache can still lack a given widget's
		// coin.
		long count = RealmManager.getDefaultRealm().where(CoinQuote.class).count();
		// The cache counts as fresh when quotes exist and lastGlobalUpdate is under cacheMinutes
		// minutes old, e.g. 5 gives 300,000 ms. A missing key parses as 0, so it is stale. A
		// non-numeric value throws.
		if(count > 0 && (System.currentTimeMillis() - Long.parseLong(SharedPrefs.getString("lastGlobalUpdate", "0"))) < TimeUnit.MINUTES.toMillis(MainApplication.cacheMinutes)){
				for (int widgetId : request.widgetIds) {
					String symbol = SharedPrefs.getString("widget_" + widgetId + "_crypto", "BTC");
					// Looked up by symbol; a missing quote only logs and leaves that widget as it
					// was.
					CoinQuote ticker = RealmManager.getDefaultRealm().where(CoinQuote.class).equalTo("symbol", symbol).findFirst();
					if (ticker != null) {
						updateWidget(ticker, symbol, widgetId, context);
			      } else
						Log.d("cryptowidget", "onUpdate: globalTicker was null!");
			   }
			} else if (NetworkMonitor.getInstance().isOnline()) {
				// With a stale cache and a network, each widget is first replaced by a bare layout
				// showing only the updating text until the task redraws it; offline with a stale
				// cache, nothing changes.
				RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
				for(int widgetId : request.widgetIds) {
					views.setTextViewText(R.id.widgetLastUpdate, context.getString(R.string.updating));
					appWidgetManager.updateAppWidget(widgetId, views);
				}
				// Resetting here gives each onUpdate its own three retries.
				retryCount = 0;
				new WidgetUpdateTask().execute(request);
			}
	}
}
