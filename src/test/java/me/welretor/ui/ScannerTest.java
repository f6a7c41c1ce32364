/*
 * Drives the app through the lead scanner and the QR scanner by feeding synthetic camera frames
 * that hold a QR code, then checks the server, the lead list and an exported spreadsheet. Each
 * lead test signs in through openLeads and scans through scanBadge. The shown helper reads a
 * lead's sync icon to tell a synced lead from a queued one. The server state is shared through
 * AppDriver's static accessors and is reset before every test, so no lead leaks from one test into
 * the next.
 */
package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import me.welretor.AppDriver;
import me.welretor.PreviewShadows;
import me.welretor.ProfileFillerActivity;
import me.welretor.R;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.ui.phone.MainFragmentActivity;

/** The lead scanner with its offline queue and export, and the QR scanner, fed camera frames. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PreviewShadows.ShadowPreviewCamera.class, PreviewShadows.ShadowPreviewSurfaceView.class})
public class ScannerTest {

	/** A badge of registrant 103 in the event's BadgeScanParseExpression form: id;first;last;title;company;email. */
	private static final String BADGE = "103;Dev;Patel;Network engineer;Telco One;dev.patel@example.org";

	// JUnit builds a new instance per test method, so each test gets its own driver, while the
	// server behind AppDriver.server() is static and shared.
	private final AppDriver app = new AppDriver();

	// The server is static, so it is reset before every test; otherwise leads scanned by one test
	// would change the counts that another test asserts.
	@Before
	public void freshServer() {
		AppDriver.resetServer();
	}

	@Test
	public void aScannedBadgeBecomesALeadOnTheServerAndInTheListAndTheExportWritesIt() throws Exception {
		LeadListFragmentActivity leads = openLeads();
		// The export is run with external storage reported as mounted, so that a refusal can come
		// only from the empty lead list and not from the storage check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.chooseMenu(R.id.export_leads);
		assertEquals(leads.getString(R.string.no_leads_to_export), ShadowToast.getTextOfLatestToast());

		// Waiting for both conditions together covers the upload and the list refresh, which can
		// finish in either order within the 15 second limit.
		scanBadge();
		app.waitFor(() -> AppDriver.server().leads().size() == 1 && shown(leads, true), 15000);
		List<JsonObject> onServer = AppDriver.server().leads();
		assertEquals(1, onServer.size());
		assertEquals(BADGE, onServer.get(0).get("ScannedData").getAsString());
		// A non-null TempId and a timestamp shaped like four digits, dash, two digits, dash, two
		// digits, then T show that the client filled these fields in before upload.
		assertFalse(onServer.get(0).get("TempId").isJsonNull());
		assertTrue(onServer.get(0).get("Created").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT.*"));
		assertTrue(shown(leads, true));

		app.chooseMenu(R.id.export_leads);
		app.settle();
		// The export reports completion through a notification, and the notification's content
		// intent carries the file's content type and path.
		Notification done = shadowOf((NotificationManager) leads.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		Intent open = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals("application/vnd.ms-excel", open.getType());
		Sheet sheet = Workbook.getWorkbook(new File(open.getData().getPath())).getSheet(0);
		// Two rows means one header row plus the single scanned lead; row index 1 is that lead.
		assertEquals(2, sheet.getRows());
		// The registrant id 103 is expected in two columns, with the raw badge text between them
		// and the parsed name, title and company after them.
		assertEquals(Arrays.asList("103", BADGE, "103", "Dev", "Patel", "Network engineer", "Telco One"),
				Arrays.asList(sheet.getCell(0, 1).getContents(), sheet.getCell(1, 1).getContents(), sheet.getCell(2, 1).getContents(),
						sheet.getCell(3, 1).getContents(), sheet.getCell(4, 1).getContents(), sheet.getCell(5, 1).getContents(),
						sheet.getCell(6, 1).getContents()));
	}

	@Test
	public void aBadgeScannedOfflineIsQueuedAndSyncsWhenTheNetworkReturns() throws Exception {
		LeadListFragmentActivity leads = openLeads();
		// With the network off, the scan must still come back to the list, showing the lead with
		// its sync icon visible and nothing on the server.
		app.network(false);
		scanBadge();
		app.waitFor(() -> shown(leads, false), 5000);
		assertTrue(AppDriver.server().leads().isEmpty());
		assertTrue(shown(leads, false));

		// Only turning the network back on changes anything here, so the lead reaching the server
		// proves the queued lead was sent without a second scan.
		app.network(true);
		app.waitFor(() -> AppDriver.server().leads().size() == 1 && shown(leads, true), 15000);
		assertEquals(1, AppDriver.server().leads().size());
		assertTrue(shown(leads, true));
	}

	@Test
	public void aNonExhibitorsDrawerHasNoLeads() {
		// This account is sent to the profile form first, so the four fields are filled before the
		// main screen, and its drawer, can appear.
		app.signInToEvent("bo@fourgworld.example", "secret2", "4G World Summit");
		app.waitForScreen(ProfileFillerActivity.class, 15000);
		app.type(R.id.profile_first_name_editText, "Bo");
		app.type(R.id.profile_last_name_editText, "Berg");
		app.type(R.id.profile_title_editText, "Analyst");
		app.type(R.id.profile_company_editText, "Telco One");
		app.click(R.id.profile_continueButton);
		app.waitForScreen(MainFragmentActivity.class, 15000);
		// A present Surveys entry shows that the drawer has loaded, which gives the missing Leads
		// entry meaning.
		assertTrue(app.drawerEntries().contains("Surveys"));
		assertFalse(app.drawerEntries().contains("Leads"));
	}

	@Test
	public void theQrScannerAsksAboutAnUnknownCodeAndOpensTheItemOfAnItemCode() throws Exception {
		app.signInToEvent("ana@fourgworld.example", "secret1", "4G World Expo (last year)");
		MainFragmentActivity main = app.waitForScreen(MainFragmentActivity.class, 8000);
		app.chooseInDrawer(main.getString(R.string.scan_qr_code));
		app.waitForScreen(QRCodeActivity.class, 5000);

		// Text that is not an item link is answered with a question, and tapping yes lets scanning
		// go on, so the second frame is still read.
		app.cameraFrame(qrFrame("Welcome to the expo"));
		app.settle();
		app.clickText(main.getString(R.string.qrcode_yes));
		app.cameraFrame(qrFrame("tt://item/451"));
		ItemDetailsFragmentActivity item = app.waitForScreen(ItemDetailsFragmentActivity.class, 5000);
		app.waitFor(() -> AppDriver.visibleTexts(item).contains("Closing keynote"), 5000);
		assertTrue(AppDriver.visibleTexts(item).contains("Closing keynote"));
	}

	// Signs in to the event that has leads, opens the list from the drawer and settles, so the
	// list is laid out before a caller reads its rows.
	private LeadListFragmentActivity openLeads() {
		app.signInToEvent("ana@fourgworld.example", "secret1", "4G World Summit");
		app.waitForScreen(MainFragmentActivity.class, 8000);
		app.chooseInDrawer("Leads");
		LeadListFragmentActivity leads = app.waitForScreen(LeadListFragmentActivity.class, 5000);
		app.settle();
		return leads;
	}

	// The scanner closes itself after a badge is read, and waiting for the list screen again
	// confirms that the frame was decoded.
	private void scanBadge() throws Exception {
		app.chooseMenu(R.id.scan_lead);
		app.waitForScreen(LeadScannerActivity.class, 5000);
		app.cameraFrame(qrFrame(BADGE));
		app.waitForScreen(LeadListFragmentActivity.class, 5000);
	}

	/** Whether the list shows the badge's lead, with its sync icon gone when synced is true and shown when false. */
	private static boolean shown(LeadListFragmentActivity leads, boolean synced) {
		// Only rows that are laid out are children of the list, so a lead scrolled out of view
		// reads as not shown.
		ListView list = (ListView) leads.findViewById(android.R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView name = (TextView) row.findViewById(R.id.lead_list_item_text);
			if (name != null && name.getText().toString().equals("Dev Patel")) {
				return row.findViewById(R.id.sync_list_item_icon).getVisibility() == (synced ? View.GONE : View.VISIBLE);
			}
		}
		// False when no row carries the name, which lets waitFor keep polling until the row
		// appears.
		return false;
	}

	/** A camera preview frame (NV21, Robolectric's 640x480 preview size) showing a QR code of the text. */
	private static byte[] qrFrame(String text) throws Exception {
		// A 300 by 300 module matrix is drawn into the centre of the 640 by 480 frame: (640 − 300)
		// / 2 = 170 across and (480 − 300) / 2 = 90 down.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// NV21 holds a full-size luminance plane of 640 × 480 = 307200 bytes and a half-size
		// chroma plane, so 460800 bytes in all; 128 makes the chroma neutral.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// Pixels outside the centred square stay white, which gives the code a quiet
				// margin; inside it, pixel (170, 90) maps to module (0, 0).
				boolean dark = x >= 170 && x < 470 && y >= 90 && y < 390 && code.get(x - 170, y - 90);
				nv21[y * 640 + x] = (byte) (dark ? 0 : 255);
			}
		}
		return nv21;
	}
}
