/*
 * Lists the preference files in the data folder under MyApp.appDataDir and lets the user save the
 * current preferences to a new file, load one back, delete one or view its entries. The selection
 * is kept in selectedIndex, an index into the sorted fileNames list that the listener classes read
 * and reset; refreshFileList rebuilds that list and must run before any index is used.
 * savePrefsFile writes 'key = value' lines, parsePrefsFile reads them back keeping only keys in
 * prefInfo, and loadPrefsFile copies the parsed values into the shared preferences.
 */
package sk.belrator.cartracker.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.MessageDialog;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.a.Protocol;

/**
 * Zobrazenie seznamu ulozenych nastaveni
 */
public class PrefManagerActivity 
	extends Activity {
	private ListView prefsListView;
	/**
	 * Names shown in the list, in the same sorted order as the adapter, so selectedIndex and the
	 * dialogs can index into it.
	 */
	ArrayList<String> fileNames = new ArrayList<String>();
	private ArrayAdapter listAdapter;
	private Button openButton, saveButton, deleteButton, cancelButton, okButton, detailsButton;
	private LinearLayout saveAsLayout, buttonsLayout;
	EditText fileNameField;
	/**
	 * -1 means no file is selected; PrefDetailsClickListener returns early on it, and it survives
	 * recreation through the saved state.
	 */
	int selectedIndex = -1;
	/**
	 * Whitelist of preference keys with their description and unit; only these keys are written,
	 * read back or applied, and any other key is dropped.
	 */
	static HashMap<String, PrefInfo> prefInfo;

	static {
		PrefManagerActivity.prefInfo = new HashMap<>();
		PrefManagerActivity.prefInfo.put("connection.ip", new PrefInfo("IP adresa aplikacneho servera", ""));
		PrefManagerActivity.prefInfo.put("connection.port", new PrefInfo("Port aplikacneho servera", ""));

		PrefManagerActivity.prefInfo.put("login.driver_name", new PrefInfo("Meno vodica", ""));
		PrefManagerActivity.prefInfo.put("login.car_name", new PrefInfo("Nazov vozidla", ""));
		PrefManagerActivity.prefInfo.put("account.email", new PrefInfo("Emailova adresa", ""));
		
		PrefManagerActivity.prefInfo.put("gps.city.distance", new PrefInfo("Posielanie GPS pozicie v meste", "m"));
		PrefManagerActivity.prefInfo.put("gps.city.interval", new PrefInfo("Posielanie GPS pozicie v meste", "sek."));
		PrefManagerActivity.prefInfo.put("gps.notification_count", new PrefInfo("Upozornenie po odoslani", "gps"));
		PrefManagerActivity.prefInfo.put("gps.outofcity.distance", new PrefInfo("Posielanie GPS pozicie mimo mesta", "m"));
		PrefManagerActivity.prefInfo.put("gps.outofcity.interval", new PrefInfo("Posielanie GPS pozicie mimo mesta", "sek."));

		PrefManagerActivity.prefInfo.put("ride.start", new PrefInfo("Zaciatok jazdy po prekroceni rychlosti", "km/h"));
		PrefManagerActivity.prefInfo.put("ride.stop", new PrefInfo("Timeout jazdy", "min."));
		PrefManagerActivity.prefInfo.put("connection.gprs_off", new PrefInfo("Vypnutie mobilnej datovej siete po ukonceni aplikace", ""));
	}
	private AdapterView.OnItemClickListener
	 	itemClickListener = new ConfigItemClickListener(this);
	private View.OnClickListener
		openClickListener = new ConfigRenameClickListener(this);
	private View.OnClickListener
		saveClickListener = new ClearNameClickListener(this);
	private View.OnClickListener
		deleteClickListener = new ConfigDeleteClickListener(this);
	private View.OnClickListener
		cancelClickListener = new RefreshClickListener(this);
	private View.OnClickListener
		okClickListener = new SavePrefsClickListener(this);
	private View.OnClickListener
		detailsClickListener = new PrefDetailsClickListener(this);

	/**
	 * Rebuilds fileNames and the adapter from the data folder and re-checks the selected row. The
	 * buttons are enabled only while the card is mounted, and without a mounted card the list is
	 * left as it was.
	 */
	final void refreshFileList() {
		openButton.setEnabled(AppUtils.isSdCardMounted(false));
		deleteButton.setEnabled(AppUtils.isSdCardMounted(false));
		saveButton.setEnabled(AppUtils.isSdCardMounted(false));
		if (!AppUtils.isSdCardMounted(true)) {
			return;
		}
		File fileDir = new File(MyApp.appDataDir + "data/");		
		ConfigFileFilter filter = new ConfigFileFilter(this);
		fileNames.clear();
		// File.list returns null when the folder is missing or cannot be read, and the list then
		// stays empty.
		if (fileDir.list(filter) != null) {
			fileNames.addAll(Arrays.asList(fileDir.list(filter)));
		}
		// Sorting fixes the order, so a saved selectedIndex names the same file after a rebuild as
		// long as the set of files is unchanged.
		Collections.sort(fileNames);
		listAdapter.clear();
		for (String fileName : fileNames) {
			listAdapter.add(fileName);
		}
		listAdapter.notifyDataSetChanged();
		prefsListView.setItemChecked(this.selectedIndex, true);
	}

	/**
	 * Returns true once the file exists on a mounted card, even if no entry was applied. 'true' or
	 * 'false' in any letter case become booleans, other non-blank values are stored as strings,
	 * and blank values leave the existing preference untouched; 'ride.start = 20' stores the
	 * string '20'.
	 */
	public static boolean loadPrefsFile(
		String fileName) {
		boolean returnVal = false;
		if (AppUtils.isSdCardMounted(true)) {
			if (new File(MyApp.appDataDir + "data/", fileName).exists()) {
				Map prefsData = parsePrefsFile(fileName);
				Iterator vals = prefsData.entrySet().iterator();
				while (vals.hasNext()) {
					Map.Entry e = (Map.Entry)vals.next();					
					if (prefInfo.containsKey(e.getKey())) {
						SharedPreferences.Editor editor = MyApp.getPreferences().edit();
						if ((((String)e.getValue()).toLowerCase().compareTo("true") == 0)
							||(((String)e.getValue()).toLowerCase().compareTo("false") == 0)) {
							editor.putBoolean((String)e.getKey(), Boolean.parseBoolean((String)e.getValue()));
						} else {
							if (((String)e.getValue()).trim().length() > 0) {
								editor.putString((String)e.getKey(), (String)e.getValue());
							}
						}
						editor.commit();
					}
				}
				returnVal = true;
			}
		}
		return returnVal;
	}

	/**
	 * Flips both layouts together, so exactly one of the save-as panel and the button row is
	 * visible as long as they start in opposite states.
	 */
	final void toggleSaveAsPanel() {
		buttonsLayout.setVisibility(
			buttonsLayout.getVisibility() == View.VISIBLE
				? View.GONE
				: View.VISIBLE);
		saveAsLayout.setVisibility(
			saveAsLayout.getVisibility() == View.VISIBLE
				? View.GONE
				: View.VISIBLE);
	}

	/**
	 * Writes a '*' header with the current time, then a '*' description line and a 'key = value'
	 * line for each known key, in alphabetical order because of the TreeMap. Booleans print as
	 * 'true' or 'false', which loadPrefsFile turns back into booleans. A value containing '='
	 * would split into three parts and be rejected on reading. Returns what saveListToSdCard
	 * reports.
	 */
	public static boolean savePrefsFile (
		String fileName) {
		SharedPreferences prefs = MyApp.getPreferences();
		Map prefsData = new TreeMap(prefs.getAll());
		ArrayList<String> output = new ArrayList<>();
		output.add("* aktualizovane: " + Protocol.dateTimeFormat.format(AppUtils.getNow()));
		output.add("\r\n");
		Iterator vals = prefsData.entrySet().iterator();
		while (vals.hasNext()) {
			Map.Entry e = (Map.Entry)vals.next();
			if (prefInfo.keySet().contains(e.getKey())) {
				output.add("* " + prefInfo.get(e.getKey()).description);
				output.add((String)e.getKey() + " = " + e.getValue() + "\r\n");
			}
		}
		return AppUtils.saveListToSdCard(
			fileName,
			output);
	}

	/**
	 * Returns null without a mounted card, otherwise a sorted map of key to trimmed value. A
	 * non-blank line must split on '=' into exactly two parts, else it is logged and skipped; a
	 * repeated key keeps its last value. ' gps.city.interval = 30 ' gives '30', while 'a=b=c' is
	 * logged.
	 */
	static TreeMap parsePrefsFile(
		String fileName) {
		if (!AppUtils.isSdCardMounted(true)) {
			return null;
		}
		TreeMap tree = new TreeMap();
		ArrayList<String> lines = AppUtils.readLines("data/" + fileName, false, "*");
		for (String line : lines) {
			if (line.trim().length() > 0) {
				String[] parts = line.split("=");
				if (parts.length == 2) {
					String key = parts[0].trim();
					String value = parts[1].trim();
					if (prefInfo.containsKey(key)) {
						tree.put(key, value);					
					}
				} else {
					MyApp.logger.logMessage("Neplatne data: " + line, 5);
					MyApp.logger.logMessage("Definicia: Vlastnost = Hodnota", 5);
				}
			}
		}
		
		return tree;
	}

	/**
	 * Back closes an open save-as panel first and leaves the screen only when the panel is hidden.
	 */
	@Override
	public void onBackPressed() {
		if (saveAsLayout.getVisibility() == View.VISIBLE) {
			toggleSaveAsPanel();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.prefs_manager);
		prefsListView = (ListView)findViewById(R.id.listView);
		openButton = (Button)findViewById(R.id.btnOpen);
		saveButton = (Button)findViewById(R.id.btnSave);
		deleteButton = (Button)findViewById(R.id.btnDelete);
		cancelButton = (Button)findViewById(R.id.btnCancel);
		okButton = (Button)findViewById(R.id.btnOk);
		detailsButton = (Button)findViewById(R.id.btnDetails);
		fileNameField = (EditText)findViewById(R.id.txtFleName);
		saveAsLayout = (LinearLayout)findViewById(R.id.layoutSaveAs);
		buttonsLayout = (LinearLayout)findViewById(R.id.layoutButtons);
		// Starts hidden, so a restored 'saveAs' flag needs only one toggle to show it again.
		saveAsLayout.setVisibility(View.GONE);
		prefsListView.setOnItemClickListener(itemClickListener);
		openButton.setOnClickListener(openClickListener);
		saveButton.setOnClickListener(saveClickListener);
		deleteButton.setOnClickListener(deleteClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
		okButton.setOnClickListener(okClickListener);
		detailsButton.setOnClickListener(detailsClickListener);
		listAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice);
		prefsListView.setAdapter(listAdapter);
		if (savedInstanceState != null) {
			selectedIndex = savedInstanceState.getInt("checkedItem");
			if (savedInstanceState.getBoolean("saveAs")) {
				toggleSaveAsPanel();
			}
		}
	}

	/**
	 * Builds the delete (id 1) and load (id 2) confirmations, titled with the selected file name;
	 * any other id yields null. The list is refreshed first, and selectedIndex must then be a
	 * valid index into it, or get throws.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Log.i("onCreateDialog", "onCreateDialog");
		MessageDialog dialog = null;
		switch (id) {
			case 1: {
				refreshFileList();
				String targetFile = fileNames.get(selectedIndex);
				String text = this.getText(R.string.question_delete_record).toString();
				dialog = new MessageDialog(this, text, 1)
					.setPositiveButton(this.getText(R.string.yes), new DeletePrefsClickListener(this))
					.setNegativeButton(this.getText(R.string.no), null);
				dialog.setTitle(targetFile);
				break;
			}
			case 2: {
				refreshFileList();
				String targetFile = fileNames.get(selectedIndex);
				String text = this.getText(R.string.question_load_prefs).toString();
				dialog = new MessageDialog(this, text, 1)
					.setPositiveButton(this.getText(R.string.yes), new LoadPrefsClickListener(this))
					.setNegativeButton(this.getText(R.string.no), null);
				dialog.setTitle(targetFile);
				break;
			}
		}
		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshFileList();
	}

	/**
	 * Stores the two values that onCreate reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("checkedItem", selectedIndex);
		outState.putBoolean("saveAs", saveAsLayout.getVisibility() == View.VISIBLE);
		super.onSaveInstanceState(outState);
	}
	
}
