/*
 * Checks how deleting messages deals with the default-SMS role. The app must first ask for the
 * role through its own dialog and a system request. It deletes only once it holds the role and the
 * activity resumes, then hands the role back to the previous default app. Settings offers the same
 * hand-back through a separate screen. The manifest must declare each component a default SMS app
 * needs, and a delivered PDU must be stored in the inbox.
 */
package mobi.rennovik.eraser;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Telephony;
import android.widget.ListView;

import mobi.rennovik.eraser.kitkat.HeadlessSmsSendService;
import mobi.rennovik.eraser.kitkat.MmsReceiver;
import mobi.rennovik.eraser.kitkat.SMSReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DefaultSmsTest {
	/**
	 * Action of the system request that changes the default SMS app; both the request and the
	 * hand-back carry the target package in the "package" extra.
	 */
	private static final String CHANGE_DEFAULT = "android.provider.Telephony.ACTION_CHANGE_DEFAULT";

	@Before
	public void setUp() {
		TestPhone.install();
		TestPhone.acceptEula();
		// This package is the one the hand-back must name, unless a test replaces it first.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
	}

	/** Ticks Alice's conversation, the oldest and so the last row, and presses Clean. */
	private static void deleteAlicesConversation(MainActivity main) {
		SMSLayout layout = TestPhone.smsTab(main);
		ListView list = layout.findViewById(R.id.conversation_list);
		// The list fills after setup, so wait for the four conversations; index 3 is the last and
		// oldest row.
		TestPhone.idleUntil(() -> list.getAdapter().getCount() == 4);
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		layout.findViewById(R.id.clean_button).performClick();
	}

	@Test
	public void deleteAsksForTheSmsRoleDeletesAndHandsItBack() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		deleteAlicesConversation(main);

		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		// Confirming the app's dialog only sends the role request, so the 5 texts counted next are
		// all still there.
		ask.findViewById(R.id.btn_go).performClick();
		Intent request = shadowOf(main).getNextStartedActivity();
		assertEquals(CHANGE_DEFAULT, request.getAction());
		assertEquals(main.getPackageName(), request.getStringExtra("package"));
		assertEquals(5, TestPhone.count("content://sms", null));

		// the user accepts in the system's dialog and comes back
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(main.getPackageName());
		// Pausing and resuming mimics returning from the system dialog, and idleFor gives the
		// resumed activity two seconds of main-looper time to run its delete.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The ticked row held three texts, so 5 − 3 leaves the 2 counted next, none of them from
		// that address.
		assertEquals(0, TestPhone.count("content://sms", "address='+15550100'"));
		assertEquals(2, TestPhone.count("content://sms", null));
		// Once the delete is done, a second role change asks to give the role back to the package
		// set in setUp.
		Intent back = shadowOf(main).getNextStartedActivity();
		assertEquals(CHANGE_DEFAULT, back.getAction());
		assertEquals("com.android.mms", back.getStringExtra("package"));
	}

	@Test
	public void withNoDefaultSmsAppTheDeleteStillAsksFirst() {
		// With no default app there is nothing to return to, yet the delete must still wait for
		// the role.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(null);
		deleteAlicesConversation(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(5, TestPhone.count("content://sms", null));
	}

	@Test
	public void settingsResetGivesTheRoleBackToTheSavedApp() {
		SettingActivity.setMessagingAppName(TestPhone.context(), "com.example.sms");
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity settings = controller.get();
		Preference reset = settings.findPreference("setting_kitkat");
		// The reset entry stays disabled while another app holds the role.
		assertFalse(reset.isEnabled());
		// the app becomes the default while Settings stays open
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(TestPhone.context().getPackageName());
		controller.pause().resume();
		ListView list = settings.findViewById(android.R.id.list);
		// Resuming makes Settings read the role again; the entry is found by identity in the list
		// rather than at a fixed position.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == reset) {
				list.performItemClick(null, i, i);
			}
		}
		Intent opened = shadowOf(settings).getNextStartedActivity();
		assertEquals(ResetDefaultActivity.class.getName(), opened.getComponent().getClassName());

		// The reset screen is built from the intent Settings started, and on setup it asks to give
		// the role to the name saved earlier.
		ResetDefaultActivity resetScreen = Robolectric.buildActivity(ResetDefaultActivity.class, opened).setup().get();
		Intent back = shadowOf(resetScreen).getNextStartedActivity();
		assertEquals(CHANGE_DEFAULT, back.getAction());
		assertEquals("com.example.sms", back.getStringExtra("package"));
	}

	@Test
	public void theAppQualifiesAsDefaultSmsApp() {
		PackageManager pm = TestPhone.context().getPackageManager();
		String pkg = TestPhone.context().getPackageName();
		// Each query is limited to this package, so only() requires exactly one matching
		// component; the permission asserted is the one a sender must hold.
		ResolveInfo sms = only(pm.queryBroadcastReceivers(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION).setPackage(pkg), 0));
		assertEquals(SMSReceiver.class.getName(), sms.activityInfo.name);
		assertEquals(android.Manifest.permission.BROADCAST_SMS, sms.activityInfo.permission);
		ResolveInfo mms = only(pm.queryBroadcastReceivers(new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION)
				.setType("application/vnd.wap.mms-message").setPackage(pkg), 0));
		assertEquals(MmsReceiver.class.getName(), mms.activityInfo.name);
		assertEquals(android.Manifest.permission.BROADCAST_WAP_PUSH, mms.activityInfo.permission);
		ResolveInfo respond = only(pm.queryIntentServices(new Intent("android.intent.action.RESPOND_VIA_MESSAGE",
				Uri.parse("smsto:123")).setPackage(pkg), 0));
		assertEquals(HeadlessSmsSendService.class.getName(), respond.serviceInfo.name);
		assertEquals(android.Manifest.permission.SEND_RESPOND_VIA_MESSAGE, respond.serviceInfo.permission);
		ResolveInfo sendTo = only(pm.queryIntentActivities(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:123"))
				.setPackage(pkg), 0));
		assertEquals(MainActivity.class.getName(), sendTo.activityInfo.name);
	}

	/**
	 * A missing or duplicated declaration both fail here; otherwise the single entry is returned.
	 */
	private static ResolveInfo only(List<ResolveInfo> found) {
		assertEquals(1, found.size());
		return found.get(0);
	}

	@Test
	public void receivedSmsIsStoredInTheInbox() {
		byte[] pdu = hex("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07");
		// The PDUs travel as an Object[] in the "pdus" extra, as the platform sends SMS_DELIVER,
		// and setPackage aims the broadcast at this app's receiver.
		TestPhone.context().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
				.putExtra("pdus", new Object[] { pdu }).setPackage(TestPhone.context().getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, TestPhone.count("content://sms/inbox", "address='+31641600986' AND body='How are you?'"));

		// a message in two parts is stored once, whole
		TestPhone.context().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
				.putExtra("pdus", new Object[] { pdu, pdu }).setPackage(TestPhone.context().getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		// Sent as two parts, the same PDU is joined into one row, so the address now has 2 inbox
		// rows: the first message and the joined one.
		assertEquals(1, TestPhone.count("content://sms/inbox", "body='How are you?How are you?'"));
		assertEquals(2, TestPhone.count("content://sms/inbox", "address='+31641600986'"));
	}

	private static byte[] hex(String s) {
		// Two hex digits make one byte and an odd last digit is dropped; parseInt gives 0 to 255
		// and the cast wraps values above 127, so "FF" becomes 255 and then -1.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
