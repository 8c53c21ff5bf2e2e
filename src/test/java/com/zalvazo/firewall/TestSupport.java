package com.zalvazo.firewall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalvazo.firewall.firewall.BlackListCache;
import com.zalvazo.firewall.firewall.BlockCall;
import com.zalvazo.firewall.firewall.WhiteListCache;
import com.zalvazo.firewall.incomingCallService.MonitorCallStateService;
import com.zalvazo.firewall.provider.ContactCache;
import com.zalvazo.firewall.provider.Parameter;
import com.zalvazo.firewall.sceneMode.SceneMode;
import com.zalvazo.firewall.utils.CountryCode;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Steps the tests share. The app keeps its settings, caches and services in static fields, which
 * outlive the database of one test, so each test starts from reset().
 */
public final class TestSupport {

	public static void reset() throws Exception {
		for (Field field : Parameter.class.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
				field.setAccessible(true);
				field.set(null, null);
			}
		}
		nullFields(BlackListCache.class, "mBlackListAdapter", "blackListCache");
		nullFields(WhiteListCache.class, "mWhiteListAdapter", "whiteListCache");
		BlackListCache.DeleteAllList();
		WhiteListCache.DeleteAllList();
		ContactCache.contactCache = null;
		ContactCache.contactList = null;
		ContactCache.mContactMap.clear();
		nullFields(CountryCode.class, "mMyCountryCode", "mMyCc");
		nullFields(MonitorCallStateService.class, "phoneListener", "handler", "m_CallLogObserver",
				"s_callServices", "mNM", "context");
		nullFields(SceneMode.class, "current_block_mode");
		ReflectionHelpers.setStaticField(BlockCall.class, "sBlockMode", 1);
		BlockCall.sSmsBlockMode = 1;
		BlockCall.sSmsResponseSetup = false;
		BlockCall.sSmsResponseContent = "";
		BlockCall.sSmsResponsePeople = 0;
	}

	private static void nullFields(Class<?> type, String... names) {
		for (String name : names) {
			ReflectionHelpers.setStaticField(type, name, null);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches the manifest's launcher activity and follows it to the home grid. */
	public static Main home() {
		AFirewallEntry entry = Robolectric.buildActivity(AFirewallEntry.class).setup().get();
		return follow(entry, Main.class);
	}

	/** Taps a cell of the home grid and builds the screen it opens. */
	public static <T extends Activity> T openCell(int position, Class<T> expected) {
		Main main = home();
		GridView grid = (GridView) main.findViewById(R.id.Grid);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return follow(main, expected);
	}

	/** Builds the activity that from started last, which must be of the expected class. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Selects a tab and builds the activity it names: Robolectric's TabHost keeps a tab's intent
	 * but starts no activity for it.
	 */
	public static <T extends Activity> T tab(TabActivity host, int index, Class<T> expected) {
		host.getTabHost().setCurrentTab(index);
		TabHost.TabSpec spec = shadowOf(host.getTabHost()).getCurrentTabSpec();
		Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, intent).setup().get();
		idle();
		return activity;
	}

	public static AlertDialog dialog() {
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static void clickItem(int index) {
		shadowOf(dialog()).clickOnItem(index);
		idle();
	}

	public static void clickButton(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	public static void clickOk() {
		clickButton(DialogInterface.BUTTON_POSITIVE);
	}

	/** Taps a list row, headers counted: the row's own listener, or else the list's. */
	public static void clickRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		if (!row.performClick()) {
			list.performItemClick(row, position, list.getAdapter().getItemId(position));
		}
		idle();
	}

	/** The text of a row's view, as the list shows it. */
	public static String rowText(ListView list, int position, int viewId) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(viewId)).getText().toString();
	}
}
