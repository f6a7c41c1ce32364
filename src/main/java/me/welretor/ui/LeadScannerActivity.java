/*
 * Turns one scanned badge code into an unsynced lead and stores it. handleScanCodeResult builds
 * the lead with createLeadObject, then saveLeadinDb hands it to a LeadContentProviderAction and
 * closes the activity. Contact fields come from a regular expression and a comma-separated list of
 * field names, both read from cloud configuration; without them the lead keeps only the raw
 * scanned text. Any exception while building or saving shows a failure toast and also closes the
 * activity.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.welretor.StateManager;
import me.welretor.api.model.Lead;
import me.welretor.api.model.LeadUser;
import me.welretor.api.model.User;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.ISO8601;
import me.welretor.util.offline.LeadContentProviderAction;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Activity for scanning a QrCode
 */
@SuppressLint("Registered")
public class LeadScannerActivity extends QRCodeActivity {
	/**
	 * Scan type codes stored on the lead: QRCODE for format 64, BARCODE for every other format.
	 */
	private static final int QRCODE = 1;
	private static final int BARCODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Handle the result of a scan. If the scan succeeded, save the lead and
	 * finish. Otherwise just toast and finish.
	 * 
	 * @param result
	 * @param formatCode
	 */
	@Override
	protected void handleScanCodeResult(String result, int formatCode) {
		// A badly configured expression (PatternSyntaxException) or any other failure lands in the
		// catch, so the activity finishes on both paths: here on failure, inside saveLeadinDb on
		// success.
		try {
			Log.d("Offline", result);
			Lead lead = createLeadObject(result, formatCode);
			saveLeadinDb(lead);
		} catch (Exception ex) {
			Toast.makeText(this, "Scanned Failed! Data not recognized",
					Toast.LENGTH_SHORT).show();
			Log.e("Offline", ex.getMessage(), ex);
			finish();
		}
	}

	private Lead createLeadObject(String result, int formatCode) {
		Lead lead = new Lead();
		lead.setScannedData(result);
		LeadUser leadUser = new LeadUser();

		// 64 is the QR code symbol type reported by the scanner
		if (formatCode == 64) {

			lead.setScanType(QRCODE);
		} else {
			lead.setScanType(BARCODE);
		}

		String badgrScanParseExpression = CloudConfigFileManager.getSetting(this,
				CloudConfigSetting.BADGE_SCAN_PARSE_EXPRESSION);
		String badgrScanParseGroups = CloudConfigFileManager.getSetting(this,
				CloudConfigSetting.BADGE_SCAN_PARSE_GROUPS);

		// Both settings must be non-empty; otherwise no field parsing happens and the lead user
		// stays blank.
		if (!StringUtils.isEmpty(badgrScanParseGroups) && !StringUtils.isEmpty(badgrScanParseExpression)) {
			Pattern pattern = Pattern.compile(badgrScanParseExpression,
					Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(result);

			if (matcher.find()) {
				int matcherGroupCount = matcher.groupCount();
				String[] groupNames = badgrScanParseGroups.split(",");

				// Name i maps to capture group i + 1, since group 0 is the whole match. Example:
				// groups "id,firstname" and expression "(\d+);(\w+)" on "42;Ann" set identifier 42
				// and first name Ann. Names past the group count and unknown names are skipped;
				// names are not trimmed, so " email" matches nothing.
				for (int i = 0; i < groupNames.length; i++) {
					if (matcherGroupCount > i) {
						if (groupNames[i].equalsIgnoreCase("id")) {
							leadUser.setIdentifier(matcher.group(i + 1));
						} else if (groupNames[i].equalsIgnoreCase("firstname")) {
							leadUser.setFirstName(matcher.group(i + 1));
						} else if (groupNames[i].equalsIgnoreCase("lastname")) {
							leadUser.setLastName(matcher.group(i + 1));
						} else if (groupNames[i].equalsIgnoreCase("email")) {
							leadUser.setEmailAddress(matcher.group(i + 1));
						} else if (groupNames[i].equalsIgnoreCase("title")) {
							leadUser.setTitle(matcher.group(i + 1));
						} else if (groupNames[i].equalsIgnoreCase("company")) {
							leadUser.setCompany(matcher.group(i + 1));
						}
					}
				}
			}
		}

		// One timestamp serves as both the retry stamp and, through ISO8601, the created date, so
		// the two agree.
		lead.setTryNextStamp(System.currentTimeMillis());
		lead.setSynced(false);
		lead.setLeadUser(leadUser);
		lead.setSource(1);
		// Temporary id of 15 random letters and digits; the capturing user is the id StateManager
		// holds for this context.
		lead.setTempId(RandomStringUtils.randomAlphanumeric(15));

		String createdDateString = ISO8601.fromDate(new Date(
				lead.getTryNextStamp()));
		lead.setCreated(createdDateString);
		User capturer = new User();
		capturer.setId(StateManager.getUserId(this));
		lead.setUser(capturer);

		return lead;

	}

	private void saveLeadinDb(Lead lead) {
		LeadContentProviderAction dbActions = new LeadContentProviderAction(this);
		dbActions.execute(lead);
		finish();
	}
}
