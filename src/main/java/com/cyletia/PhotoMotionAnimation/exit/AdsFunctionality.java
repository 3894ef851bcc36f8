/*
 * Keeps two ad lists, main and exit, plus a catalog of all apps in step between a server and JSON
 * files on external storage, and downloads each ad's icon into a local folder. The thread's run
 * calls loadAds, which reads the four phone files and then, when a network is up, fetches the
 * catalog and the comma-separated id lists from the server. A newer catalog replaces the stored
 * one. compareAdsNumbersArrayListData then walks each list by position through the when… methods,
 * which call saveLatestDataInPhone to copy server details and fetch icons through saveImage.
 * Change flags and version snapshots are instance state shared by these methods, and each of the
 * four JSON files is written on its own new thread.
 */
package com.cyletia.PhotoMotionAnimation.exit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.cyletia.PhotoMotionAnimation.LaunchActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a Thread subclass, one instance syncs once when started. The listener hears of completion
 * only through saveExitAdsDataToPhone and saveMainAdsDataToPhone, which fire as soon as their
 * writer thread has been started, not when the file is written.
 */
public class AdsFunctionality extends Thread {

	/**
	 * Suffix appended to every server id and catalog link to form icon file names. It stays null
	 * until loadAds sets it, so an icon name built before then would end in "null".
	 */
	private String imageExtension;
	private Context context;
	/**
	 * Receives notifyOfExitThreadComplete and notifyOfMainThreadComplete through notifyListeners;
	 * it must not be null by the time a list save method runs.
	 */
	private ThreadCompleteListener listener;
	/**
	 * JSON key, inside exit_ads and main_ads, that holds the comma-separated ids in both the
	 * numbers file and the server numbers response.
	 */
	private String KEY_APP_NUMBERS = "app_numbers";
	/**
	 * Every storage path is fixed from the external storage root when the object is built. The
	 * numbers, main, exit and catalog files share one folder, and icons go in its apps subfolder.
	 */
	private String pathForStoringAdsNumbersInPhone = Environment.getExternalStorageDirectory() + "/.Glauncherads/appsnumbers.txt";
	private String pathForStoringMainAdsInPhone = Environment.getExternalStorageDirectory() + "/.Glauncherads/mainAds.txt";
	private String pathForStoringExitAdsInPhone = Environment.getExternalStorageDirectory() + "/.Glauncherads/exitAds.txt";
	private String pathForStoringAllAppsInPhone = Environment.getExternalStorageDirectory() + "/.Glauncherads/allapps.txt";
	/**
	 * Ends with a separator, so icon names are appended directly, which is also the form of the
	 * stored local icon path.
	 */
	private String pathForStoringImagesInPhone = Environment.getExternalStorageDirectory() + "/.Glauncherads/apps/";
	/**
	 * Prefix of icon download links: a full URL is this prefix plus the icon name with its
	 * extension. loadAds reads it again before syncing.
	 */
	private String appIconServerPartialLink = LaunchActivity.URL_ICONS_SERVER;
	/**
	 * Set when a list or the numbers file must be rewritten, both by
	 * compareAdsNumbersArrayListData and by saveLatestDataInPhone. Nothing resets them, so once
	 * set they stay set for this instance.
	 */
	private boolean changeLocalMainFile = false,
			        changeLocalExitFile = false,
			        changeNumberFile = false;
	/**
	 * Copies of the phone lists, taken before the when… methods overwrite entries in place, so
	 * that saveLatestDataInPhone can still read each icon's stored version. They are filled and
	 * cleared within one comparison.
	 */
	private ArrayList<AdsData> exitAdsSnapshot = new ArrayList<>(),
			                   mainAdsSnapshot = new ArrayList<>();

	public AdsFunctionality(Context context, ThreadCompleteListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Used when the server list has fewer ids than the phone list. It refreshes the first
	 * imageNames.size() entries of the chosen list (adsType 0 exit, otherwise main) by position,
	 * removes the rest, and returns that same list object, changed in place.
	 */
	private ArrayList<AdsData> whenServerDataIsLess(ArrayList<AdsData> allAds,
                                                    ArrayList<String> imageNames,
                                                    ArrayList<AdsData> exitAds,
                                                    ArrayList<AdsData> mainAds,
                                                    Context context,
                                                    int adsType) {
		if (adsType == 0) {
			for (int i = 0; i < exitAds.size(); i++) {
				if (i < imageNames.size()) {
					AdsData adsData = exitAds.get(i);
					String iconName = imageNames.get(i) + imageExtension;
					// The server entry is looked up by full icon name. findPosition answers 0 when
					// no catalog entry matches, so an unknown id takes the details of the first
					// catalog entry, and an empty catalog makes get throw.
					saveLatestDataInPhone(
							adsData,
							allAds.get(findPosition(allAds, iconName)),
							iconName,
							context,
							adsType
					);
				} else {
					// Removing shifts later entries down, so i steps back to test the new entry at
					// this index. With 5 entries and 3 names, indexes 0 to 2 are refreshed, then
					// index 3 is removed twice, leaving 3 entries.
					exitAds.remove(i);
					i--;
				}
			}
		} else {
			for (int i = 0; i < mainAds.size(); i++) {
				if (i < imageNames.size()) {
					AdsData adsData = mainAds.get(i);
					String iconName = imageNames.get(i) + imageExtension;
					saveLatestDataInPhone(
							adsData,
							allAds.get(findPosition(allAds, iconName)),
							iconName,
							context,
							adsType
					);
				} else {
					mainAds.remove(i);
					i--;
				}
			}
		}

		if (adsType == 0) {
			return exitAds;
		} else {
			return mainAds;
		}
	}

	/**
	 * Used when the server list has more ids. It walks every id, refreshes existing entries by
	 * position, appends a new empty AdsData for each extra id, and returns the chosen list changed
	 * in place.
	 */
	private ArrayList<AdsData> whenServerDataIsMore(ArrayList<AdsData> allAds,
                                                    ArrayList<String> imageNames,
                                                    ArrayList<AdsData> exitAds,
                                                    ArrayList<AdsData> mainAds,
                                                    Context context,
                                                    int adsType) {
		AdsData adsData;
		for (int i = 0; i < imageNames.size(); i++) {
			if (adsType == 0) {
				if (i >= exitAds.size()) {
					adsData = new AdsData();
					// A fresh entry has no stored fields, so in each branch of
					// saveLatestDataInPhone it gets the server details, since its empty fields
					// never equal the server's.
					exitAds.add(adsData);
				} else {
					adsData = exitAds.get(i);
				}
			} else {
				if (i >= mainAds.size()) {
					adsData = new AdsData();
					mainAds.add(adsData);
				} else {
					adsData = mainAds.get(i);
				}
			}

			String iconName = imageNames.get(i) + imageExtension;
			saveLatestDataInPhone(
					adsData,
					allAds.get(findPosition(allAds, iconName)),
					iconName,
					context,
					adsType
			);
		}

		if (adsType == 0) {
			return exitAds;
		} else {
			return mainAds;
		}
	}

	private String getKeyAppNumbers() {
		return KEY_APP_NUMBERS;
	}

	private String getPathForStoringAdsNumbersInPhone() {
		return pathForStoringAdsNumbersInPhone;
	}

	private String getPathForStoringMainAdsInPhone() {
		return pathForStoringMainAdsInPhone;
	}

	/**
	 * Compares the id lists stored on the phone with the server's, main ads first and then exit
	 * ads. It updates the lists in memory and writes changed lists and the server id lists back to
	 * the phone. There are two paths: a full refresh when every input is present, or a rebuild
	 * from scratch when the phone has no id file or no stored ads.
	 */
	private void compareAdsNumbersArrayListData(ArrayList<AdsData> allAds,
                                                AdsNumbers adsNumbersDataFromFile_exitAds,
                                                AdsNumbers adsNumbersDataFromFile_mainAds,
                                                AdsNumbers adsNumbersDataFromServer_exitAds,
                                                AdsNumbers adsNumbersDataFromServer_mainAds,
                                                ArrayList<AdsData> exitAdsData_ArrayList,
                                                ArrayList<AdsData> mainAdsData_ArrayList,
                                                Context context) {
		// Mixed cases, such as only one stored list being empty or only one phone id list missing,
		// match neither branch and leave the list and numbers files as they are.
		if (adsNumbersDataFromFile_exitAds != null && adsNumbersDataFromFile_mainAds != null && adsNumbersDataFromServer_exitAds != null && adsNumbersDataFromServer_mainAds != null && exitAdsData_ArrayList.size() > 0 && mainAdsData_ArrayList.size() > 0) {
			ArrayList<String> serverIds = null;
			ArrayList<AdsData> updatedAdsArrayList;

			// The snapshot must be taken before any whenâ€¦ call, because those calls overwrite
			// the entries in place.
			for(AdsData ad : mainAdsData_ArrayList) {
				mainAdsSnapshot.add(ad.clone(ad));
			}
			for(AdsData ad : exitAdsData_ArrayList) {
				exitAdsSnapshot.add(ad.clone(ad));
			}

			// comparing main ads first
			if (!adsNumbersDataFromFile_mainAds.getAppNumbers().equals(adsNumbersDataFromServer_mainAds.getAppNumbers())) {
				// Any difference in the id strings, even just in order, marks both the main file
				// and the numbers file for rewriting.
				changeNumberFile = true;
				changeLocalMainFile = true;

				String serverNumbers = adsNumbersDataFromServer_mainAds.getAppNumbers();
				serverIds = new ArrayList<>(Arrays.asList(serverNumbers.split(",")));
				final String phoneNumbers = adsNumbersDataFromFile_mainAds.getAppNumbers();
				final ArrayList<String> phoneIds = new ArrayList<>(Arrays.asList(phoneNumbers.split(",")));
				// The branch is chosen by counts alone. Phone "3,7" against server "3,7,9" gives 2
				// against 3, so whenServerDataIsMore appends one entry. Server "3" goes to
				// whenServerDataIsLess, and with two stored entries one is dropped.
				if (serverIds.size() != phoneIds.size()) {
					if (serverIds.size() > phoneIds.size()) {
						updatedAdsArrayList = whenServerDataIsMore(allAds, serverIds, exitAdsData_ArrayList, mainAdsData_ArrayList, context, 1);
					} else {
						updatedAdsArrayList = whenServerDataIsLess(allAds, serverIds, exitAdsData_ArrayList, mainAdsData_ArrayList, context, 1);
					}
				} else {
					// Same count but different ids, such as "3,7" against "3,8", refreshes both
					// positions in place.
					updatedAdsArrayList = whenDataSizeEqual(allAds, serverIds, exitAdsData_ArrayList, mainAdsData_ArrayList, context, 1);
				}
			} else {
				// Entries are refreshed even when the ids are identical, so a catalog change to a
				// name, store link or version still reaches the stored list. This relies on the
				// list holding at least as many entries as there are ids.
				String serverNumbers = adsNumbersDataFromServer_mainAds.getAppNumbers();
				serverIds = new ArrayList<>(Arrays.asList(serverNumbers.split(",")));
				updatedAdsArrayList = whenDataSizeEqual(allAds, serverIds, exitAdsData_ArrayList, mainAdsData_ArrayList, context, 1);
			}
			// saveLatestDataInPhone also sets this flag when an entry changed, so unchanged ids
			// can still trigger a write.
			if (changeLocalMainFile) {
				saveMainAdsDataToPhone(updatedAdsArrayList);
			}

			// Comparing exit ads after
			if (!adsNumbersDataFromFile_exitAds.getAppNumbers().equals(adsNumbersDataFromServer_exitAds.getAppNumbers())) {
				changeNumberFile = true;
				changeLocalExitFile = true;

				String serverNumbers = adsNumbersDataFromServer_exitAds.getAppNumbers();
				serverIds = new ArrayList<>(Arrays.asList(serverNumbers.split(",")));
				final String phoneNumbers = adsNumbersDataFromFile_exitAds.getAppNumbers();
				final ArrayList<String> phoneIds = new ArrayList<>(Arrays.asList(phoneNumbers.split(",")));
				if (serverIds.size() != phoneIds.size()) {
					if (serverIds.size() > phoneIds.size()) {
						// For adsType 0 the when… methods read only the exit list, so the
						// main-list argument here is not used.
						updatedAdsArrayList = whenServerDataIsMore(allAds, serverIds, exitAdsData_ArrayList, updatedAdsArrayList, context, 0);
					} else {
						updatedAdsArrayList = whenServerDataIsLess(allAds, serverIds, exitAdsData_ArrayList, updatedAdsArrayList, context, 0);
					}
				} else {
					updatedAdsArrayList = whenDataSizeEqual(allAds, serverIds, exitAdsData_ArrayList, updatedAdsArrayList, context, 0);
				}
			} else {
				String serverNumbers = adsNumbersDataFromServer_exitAds.getAppNumbers();
				serverIds = new ArrayList<>(Arrays.asList(serverNumbers.split(",")));
				updatedAdsArrayList = whenDataSizeEqual(allAds, serverIds, exitAdsData_ArrayList, updatedAdsArrayList, context, 0);
			}
			if (changeLocalExitFile) {
				saveExitAdsDataToPhone(updatedAdsArrayList);
			}

			// The server id lists are written as a pair, replacing the phone numbers file.
			if (changeNumberFile) {
				saveAdsNumbersToPhone(adsNumbersDataFromServer_exitAds, adsNumbersDataFromServer_mainAds);
			}

			// Clearing keeps a later comparison on this instance from finding stale versions.
			exitAdsSnapshot.clear();
			mainAdsSnapshot.clear();
		} else if ((adsNumbersDataFromFile_exitAds == null && adsNumbersDataFromFile_mainAds == null) || (exitAdsData_ArrayList.size() == 0 && mainAdsData_ArrayList.size() == 0)) {
			// Rebuild path: both lists and the numbers file are written from the server ids,
			// ignoring anything stored.
			changeLocalMainFile = true;
			changeLocalExitFile = true;
			changeNumberFile = true;

			// ---------------- CREATING NEW MAIN ADS FILE ----------------------
			String mainNumbers_fromServer = adsNumbersDataFromServer_mainAds != null ? adsNumbersDataFromServer_mainAds.getAppNumbers() : null;
			// When the server id string is null, no ids are read and the list stays empty.
			ArrayList<String> mainNumbersServer = mainNumbers_fromServer != null ? new ArrayList<>(Arrays.asList(mainNumbers_fromServer.split(","))) : null;
			// The lists are rebuilt from the server numbers, so entries loaded from the phone
			// files are dropped first.
			mainAdsData_ArrayList.clear();
			if (mainNumbersServer != null) {
				for (int i = 0; i < mainNumbersServer.size(); i++) {
					// Each id is handled in its own try, so a failing id is skipped and the others
					// are still added.
					try {
						String iconName = mainNumbersServer.get(i) + imageExtension;
						AdsData adsDataServer = allAds.get(findPosition(allAds, iconName)),
								adsDataDownload = new AdsData();
						// On this path the icon is always downloaded, even if the file exists.
						// saveImage may return null, and that null is stored as the local path.
						adsDataDownload.setPhonePathForAppIcon(saveImage(appIconServerPartialLink + iconName, iconName));
						adsDataDownload.setAppName(adsDataServer.getAppName());
						// The link is stored with its extension, the same form that findPosition
						// and saveLatestDataInPhone compare against.
						adsDataDownload.setAppIconServerLink(iconName);
						adsDataDownload.setAppPlayStoreLink(adsDataServer.getAppPlayStoreLink());
						adsDataDownload.setVersionNumber(adsDataServer.getVersionNumber());
						mainAdsData_ArrayList.add(adsDataDownload);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Always true on this path. saveMainAdsDataToPhone skips writing an empty list but
			// still notifies the listener.
			if (changeLocalMainFile) {
				saveMainAdsDataToPhone(mainAdsData_ArrayList);
			}
			// ---------------- CREATING NEW MAIN ADS FILE ----------------------

			// ---------------- CREATING NEW EXIT ADS FILE ----------------------
			String exitNumbers_fromServer = adsNumbersDataFromServer_exitAds != null ? adsNumbersDataFromServer_exitAds.getAppNumbers() : null;
			ArrayList<String> exitNumbersServer = exitNumbers_fromServer != null ? new ArrayList<>(Arrays.asList(exitNumbers_fromServer.split(","))) : null;
			exitAdsData_ArrayList.clear();
			if (exitNumbersServer != null) {
				for (int i = 0; i < exitNumbersServer.size(); i++) {
					try {
						String iconName = exitNumbersServer.get(i) + imageExtension;
						AdsData adsDataServer = allAds.get(findPosition(allAds, iconName)),
								adsDataDownload = new AdsData();
						adsDataDownload.setPhonePathForAppIcon(saveImage(appIconServerPartialLink + iconName, iconName));
						adsDataDownload.setAppName(adsDataServer.getAppName());
						adsDataDownload.setAppIconServerLink(iconName);
						adsDataDownload.setAppPlayStoreLink(adsDataServer.getAppPlayStoreLink());
						adsDataDownload.setVersionNumber(adsDataServer.getVersionNumber());
						exitAdsData_ArrayList.add(adsDataDownload);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (changeLocalExitFile) {
				saveExitAdsDataToPhone(exitAdsData_ArrayList);
			}
			// ---------------- CREATING NEW EXIT ADS FILE ----------------------

			if (changeNumberFile) {
				saveAdsNumbersToPhone(adsNumbersDataFromServer_exitAds, adsNumbersDataFromServer_mainAds);
			}
		}
	}

	private String getPathForStoringExitAdsInPhone() {
		return pathForStoringExitAdsInPhone;
	}

	private String getPathForStoringAllAppsInPhone() {
		return pathForStoringAllAppsInPhone;
	}

	/**
	 * Linear search of the catalog by icon link with extension, returning the first match.
	 */
	private int findPosition(ArrayList<AdsData> allAds_dataList, String imageName) {
		for (int i = 0; i < allAds_dataList.size(); i++) {
			if (allAds_dataList.get(i).getAppIconServerLink().equals(imageName)) {
				return i;
			}
		}
		// Both "not found" and an empty catalog give 0, which callers use as a valid index.
		return 0;
	}

	/**
	 * Parses a stored list file, reading the exit_ads or main_ads array by adsType (0 exit,
	 * otherwise main). A JSONException ends parsing and returns the entries read so far, possibly
	 * none.
	 */
	private ArrayList<AdsData> getAdsArrayListData(String json, int adsType) {
		ArrayList<AdsData> arrayList = new ArrayList<>();
		JSONArray jsonArray;
		JSONObject jsonObject;
		AdsData adsData;

		try {
			jsonObject = new JSONObject(json);
			if (jsonObject != JSONObject.NULL) {
				if (adsType == 0) {
					jsonArray = jsonObject.getJSONArray("exit_ads");
				} else {
					jsonArray = jsonObject.getJSONArray("main_ads");
				}

				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						if (jsonObject != JSONObject.NULL) {
							adsData = new AdsData();

							adsData.setAppName(jsonObject.getString(LaunchActivity.KEY_APP_NAME));
							adsData.setAppIconServerLink(jsonObject.getString(LaunchActivity.KEY_APP_ICON_LINK));
							// The local icon path is optional; a missing key leaves it unset and
							// the entry is still kept.
							try {
								adsData.setPhonePathForAppIcon(jsonObject.getString(LaunchActivity.KEY_LOCAL_PATH_FOR_APP_ICON));
							} catch (Exception e) {
								e.printStackTrace();
							}
							adsData.setAppPlayStoreLink(jsonObject.getString(LaunchActivity.KEY_APP_PLAY_STORE_LINK));
							adsData.setVersionNumber(jsonObject.getInt(LaunchActivity.KEY_VERSION_NUMBER));

							arrayList.add(adsData);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return arrayList;
	}

	/**
	 * Reads the phone copy of the numbers file, in the same shape that saveAdsNumbersToPhone
	 * writes. On a parse error it returns null, as for a missing file, so the sync rebuilds it.
	 */
	private AdsNumbers getAdsNumbersDataFromPhone(String json, int adsType) {
		AdsNumbers adsNumbers;
		JSONObject jsonObject;

		if (adsType == 0) {
			adsNumbers = new AdsNumbers();

			try {
				jsonObject = new JSONObject(json);
				if (jsonObject != JSONObject.NULL) {
					jsonObject = jsonObject.getJSONObject("exit_ads");
					if (jsonObject != JSONObject.NULL) {
						adsNumbers.setAppNumbers(jsonObject.getString(getKeyAppNumbers()));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing or malformed section gives null here, unlike
				// getAdsNumbersDataFromServer, which returns an object in every case.
				adsNumbers = null;
			}

			return adsNumbers;
		} else {
			adsNumbers = new AdsNumbers();

			try {
				jsonObject = new JSONObject(json);
				if (jsonObject != JSONObject.NULL) {
					jsonObject = jsonObject.getJSONObject("main_ads");
					if (jsonObject != JSONObject.NULL) {
						adsNumbers.setAppNumbers(jsonObject.getString(getKeyAppNumbers()));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				adsNumbers = null;
			}

			return adsNumbers;
		}
	}

	/**
	 * Reads the whole numbers file into one string, joining lines without separators. A missing
	 * file or a read error gives an empty string, which loadAds treats as no stored ids.
	 */
	private String getAdsNumbersDataFromPhone() {
		StringBuilder sb = new StringBuilder();

		File file = new File(getPathForStoringAdsNumbersInPhone());
		if (file.exists()) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(file));
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Partly read text is dropped so a truncated file is never parsed.
				if (sb.length() > 0) {
					sb.delete(0, sb.length());
				}
			} finally {
				try {
					if (br != null) {
						br.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Parses one section of the server numbers response by adsType (0 exit, otherwise main). On a
	 * parse error it still returns an AdsNumbers whose ids were never set, so callers never get
	 * null from here.
	 */
	private AdsNumbers getAdsNumbersDataFromServer(String json, int adsType) {
		JSONObject jsonObject;

		if (adsType == 0) {
			AdsNumbers adsNumbers = new AdsNumbers();

			try {
				jsonObject = new JSONObject(json);
				if (jsonObject != JSONObject.NULL) {
					jsonObject = jsonObject.getJSONObject("exit_ads");
					if (jsonObject != JSONObject.NULL) {
						adsNumbers.setAppNumbers(jsonObject.getString(getKeyAppNumbers()));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return adsNumbers;
		} else {
			AdsNumbers adsNumbers = new AdsNumbers();

			try {
				jsonObject = new JSONObject(json);
				if (jsonObject != JSONObject.NULL) {
					jsonObject = jsonObject.getJSONObject("main_ads");
					if (jsonObject != JSONObject.NULL) {
						adsNumbers.setAppNumbers(jsonObject.getString(getKeyAppNumbers()));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return adsNumbers;
		}
	}

	/**
	 * Fetches the server numbers document with a GET on URL_NUMBERS_SERVER, joining lines without
	 * separators. Any IOException, including one raised for an HTTP error status, gives an empty
	 * string.
	 */
	private String getAdsNumbersFromServer() {
		StringBuilder sb = new StringBuilder();

		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		BufferedReader bufferedReader = null;
		try {
			URL url = new URL(LaunchActivity.URL_NUMBERS_SERVER);
			urlConnection = (HttpURLConnection) url.openConnection();
			inputStream = new BufferedInputStream(urlConnection.getInputStream());
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (sb.length() > 0) {
				sb.delete(0, sb.length());
			}
		} finally {
			// Each stream is closed in its own try, so a failure closing one still lets the other
			// close.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			try {
				if (inputStream != null) inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (bufferedReader != null) bufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	/**
	 * Same fetch as getAdsNumbersFromServer, but from URL_SERVER, whose document carries the
	 * catalog and its version number.
	 */
	private String getAdsStringFromServer() {
		StringBuilder sb = new StringBuilder();

		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		BufferedReader bufferedReader = null;
		try {
			URL url = new URL(LaunchActivity.URL_SERVER);
			urlConnection = (HttpURLConnection) url.openConnection();
			inputStream = new BufferedInputStream(urlConnection.getInputStream());
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (sb.length() > 0) {
				sb.delete(0, sb.length());
			}
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			try {
				if (inputStream != null) inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (bufferedReader != null) bufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	/**
	 * Parses the all_ads catalog array. With fromWhere "fromServer", imageExtension is appended to
	 * each icon link, so a link "12" becomes "12.webp". The phone copy is read as is, because
	 * saveAllAppsDataToPhone writes the links with the extension already added.
	 */
	private ArrayList<AdsData> getAllAdsData(String json, String fromWhere) {
		ArrayList<AdsData> arrayList = new ArrayList<>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != JSONObject.NULL) {
				JSONArray jsonArray = jsonObject.getJSONArray("all_ads");
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						if (jsonObject != JSONObject.NULL) {
							AdsData adsData = new AdsData();

							adsData.setAppName(jsonObject.getString(LaunchActivity.KEY_APP_NAME));
							adsData.setAppIconServerLink(fromWhere.equalsIgnoreCase("fromServer") ? jsonObject.getString(LaunchActivity.KEY_APP_ICON_LINK) + imageExtension : jsonObject.getString(LaunchActivity.KEY_APP_ICON_LINK));
							adsData.setAppPlayStoreLink(jsonObject.getString(LaunchActivity.KEY_APP_PLAY_STORE_LINK));
							adsData.setVersionNumber(jsonObject.getInt(LaunchActivity.KEY_VERSION_NUMBER));

							arrayList.add(adsData);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayList;
	}

	/**
	 * Reads the catalog file the same way as the numbers file; an empty result means no catalog is
	 * stored.
	 */
	private String getAllAdsDataFromPhone() {
		StringBuilder sb = new StringBuilder();

		File file = new File(getPathForStoringAllAppsInPhone());
		if (file.exists()) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(file));
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (sb.length() > 0) {
					sb.delete(0, sb.length());
				}
			} finally {
				try {
					if (br != null) {
						br.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Returns the stored version for an icon name, searching the exit list before the main list
	 * and taking the first match.
	 */
	private int getCorrespondingVersionNumberFromPhoneData(String link, ArrayList<AdsData> exitAdsData_ArrayList, ArrayList<AdsData> mainAdsData_ArrayList) {
		AdsData adsData;

		for (int i = 0; i < exitAdsData_ArrayList.size(); i++) {
			adsData = exitAdsData_ArrayList.get(i);
			if (link.equals(adsData.getAppIconServerLink())) {
				return adsData.getVersionNumber();
			}
		}

		for (int i = 0; i < mainAdsData_ArrayList.size(); i++) {
			adsData = mainAdsData_ArrayList.get(i);
			if (link.equals(adsData.getAppIconServerLink())) {
				return adsData.getVersionNumber();
			}
		}

		// 0 means the name is in neither list; saveLatestDataInPhone treats this as "no version
		// known".
		return 0;
	}

	/**
	 * Reads the exit file for adsType 0 or the main file for 1. Any other value reads nothing and
	 * returns an empty string.
	 */
	private String getSelectedAdsDataFromPhone(int adsType) {
		StringBuilder sb = new StringBuilder();

		File file = null;
		if (adsType == 0) {
			file = new File(getPathForStoringExitAdsInPhone());
		} else if (adsType == 1) {
			file = new File(getPathForStoringMainAdsInPhone());
		}

		if (file != null && file.exists()) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(file));
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (sb.length() > 0) {
					sb.delete(0, sb.length());
				}
			} finally {
				try {
					if (br != null) {
						br.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Reads version.number from a catalog document. Any failure, such as a missing version object,
	 * yields 0, so a stored catalog without a version is replaced by any server catalog whose
	 * version is above 0.
	 */
	private int getVersionNumberOfAllAppsData(String json) {
		int versionNumber = 0;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			if (jsonObject != JSONObject.NULL) {
				jsonObject = jsonObject.getJSONObject("version");
				versionNumber = jsonObject.getInt("number");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionNumber;
	}

	/**
	 * The folder path already ends with a separator, so this adds a second one, which File treats
	 * as one.
	 */
	private boolean isFilePresent(String imageName) {
		String path = pathForStoringImagesInPhone + "/" + imageName;
		File file = new File(path);

		return file.exists();
	}

	/**
	 * Looks only at the active network; a missing connectivity service or no active network counts
	 * as offline.
	 */
	private boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = null;
		if (cm != null) {
			networkInfo = cm.getActiveNetworkInfo();
		}
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Loads everything stored on the phone first, so the comparison has the stored state to work
	 * from even when a server call fails. Network work happens only if a connection is reported.
	 */
	private void loadAds(Context context) {
		AdsNumbers adsNumbersDataFromFile_exitAds = null,
				   adsNumbersDataFromFile_mainAds = null,
				   adsNumbersDataFromServer_exitAds,
				   adsNumbersDataFromServer_mainAds;
		int previousVersionNumber = 0;
		String appNumbers_fromFile = getAdsNumbersDataFromPhone(),
			   allApps_fromFile = getAllAdsDataFromPhone(),
			   mainAds_fromFile = getSelectedAdsDataFromPhone(1),
			   exitAds_fromFile = getSelectedAdsDataFromPhone(0);
		ArrayList<AdsData> exitAdsData_ArrayList = new ArrayList<>(),
						   mainAdsData_ArrayList = new ArrayList<>(),
						   allAdsData_ArrayList = new ArrayList<>();

		// Set here, before any icon name is built; the stored files above are read without needing
		// it.
		imageExtension = ".webp";
		appIconServerPartialLink = LaunchActivity.URL_ICONS_SERVER;

		// Each stored file is parsed only when it had content. Otherwise its value stays null or
		// an empty list, which steers compareAdsNumbersArrayListData to the rebuild path.
		if (appNumbers_fromFile.length() > 0) {
			adsNumbersDataFromFile_exitAds = getAdsNumbersDataFromPhone(appNumbers_fromFile, 0);
			adsNumbersDataFromFile_mainAds = getAdsNumbersDataFromPhone(appNumbers_fromFile, 1);
		}
		if (allApps_fromFile.length() > 0) {
			previousVersionNumber = getVersionNumberOfAllAppsData(allApps_fromFile);
			allAdsData_ArrayList = getAllAdsData(allApps_fromFile, "fromPhone");
		}
		if (mainAds_fromFile.length() > 0) {
			mainAdsData_ArrayList = getAdsArrayListData(mainAds_fromFile, 1);
		}
		if (exitAds_fromFile.length() > 0) {
			exitAdsData_ArrayList = getAdsArrayListData(exitAds_fromFile, 0);
		}

		if (isNetworkAvailable(context)) {
			try {
				// fetch all app icons details from server
				String allAppString_fromServer = getAdsStringFromServer(),
						appNumbers_fromServer = getAdsNumbersFromServer();

				if (allAppString_fromServer.length() > 0) {
					int allAdsVersion = getVersionNumberOfAllAppsData(allAppString_fromServer);
					// The catalog is replaced only when the server version is strictly higher:
					// stored 3 with server 3 keeps the stored catalog.
					if (allAdsVersion > previousVersionNumber) {
						// clear empties the stored list object before the variable is pointed at
						// the parsed server list.
						allAdsData_ArrayList.clear();
						allAdsData_ArrayList = getAllAdsData(allAppString_fromServer, "fromServer");
						// Saving runs on its own thread, so the comparison below works from the
						// in-memory list without waiting for the file.
						saveAllAppsDataToPhone(allAdsVersion, allAdsData_ArrayList);
					}
				}

				// Without a numbers response no comparison runs, so no list is written and the
				// listener is not notified.
				if (appNumbers_fromServer.length() > 0) {
					adsNumbersDataFromServer_exitAds = getAdsNumbersDataFromServer(appNumbers_fromServer, 0);
					adsNumbersDataFromServer_mainAds = getAdsNumbersDataFromServer(appNumbers_fromServer, 1);
					compareAdsNumbersArrayListData(allAdsData_ArrayList, adsNumbersDataFromFile_exitAds,
                            adsNumbersDataFromFile_mainAds, adsNumbersDataFromServer_exitAds,
                            adsNumbersDataFromServer_mainAds, exitAdsData_ArrayList,
                            mainAdsData_ArrayList, context);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * threadType 0 notifies exit completion and 1 notifies main completion; other values do
	 * nothing.
	 */
	private void notifyListeners(ThreadCompleteListener listener, int threadType) {
		if (threadType == 0) {
			listener.notifyOfExitThreadComplete();
		} else if (threadType == 1) {
			listener.notifyOfMainThreadComplete();
		}
	}

	/**
	 * Writes {"exit_ads":{key:ids},"main_ads":{key:ids}} to the numbers file on a new thread, the
	 * shape that getAdsNumbersDataFromPhone reads. Nothing is written unless both sections are
	 * present.
	 */
	private void saveAdsNumbersToPhone(final AdsNumbers adsNumbersExitAds, final AdsNumbers adsNumbersMainAds) {
		if (adsNumbersExitAds != null && adsNumbersMainAds != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String jsonText = null;
					FileOutputStream outputStream = null;

					JSONObject rootJson = new JSONObject();
					try {
						// Making exitAdsJson for exit ads
						JSONObject exitAdsJson = new JSONObject();
						exitAdsJson.put(getKeyAppNumbers(), adsNumbersExitAds.getAppNumbers());

						//Making mainAdsJson for main ads
						JSONObject mainAdsJson = new JSONObject();
						mainAdsJson.put(getKeyAppNumbers(), adsNumbersMainAds.getAppNumbers());

						// Now making final jsonObject
						rootJson.put("exit_ads", exitAdsJson);
						rootJson.put("main_ads", mainAdsJson);

						jsonText = rootJson.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (jsonText != null) {
						try {
							File file = new File(getPathForStoringAdsNumbersInPhone());
							// mkdirs on the file's own path creates the parent folders and also a
							// folder named like the file. The exists and delete steps then remove
							// that empty folder, or an old file, so the stream can create the
							// file.
							boolean success = file.getAbsoluteFile().mkdirs();

							if (file.exists()) {
								boolean deleted = file.delete();
								System.out.println("..." + success + " " + deleted);
							}

							outputStream = new FileOutputStream(file);
							outputStream.write(jsonText.getBytes());
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								if (outputStream != null) {
									outputStream.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Writes the catalog and its version to the phone on a new thread. An empty or null list
	 * writes nothing, so the old file stays.
	 */
	private void saveAllAppsDataToPhone(final int versionNumber, final ArrayList<AdsData> adsData_arrayList) {
		if (adsData_arrayList != null && adsData_arrayList.size() > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String jsonText = null;
					FileOutputStream outputStream = null;

					JSONObject rootJson = new JSONObject();
					JSONObject jsonObject;
					AdsData adsData;

					JSONArray adsJsonArray = new JSONArray();
					try {
						for (int i = 0; i < adsData_arrayList.size(); i++) {
							adsData = adsData_arrayList.get(i);

							jsonObject = new JSONObject();

							jsonObject.put(LaunchActivity.KEY_APP_NAME, adsData.getAppName());
							jsonObject.put(LaunchActivity.KEY_APP_ICON_LINK, adsData.getAppIconServerLink());
							jsonObject.put(LaunchActivity.KEY_APP_PLAY_STORE_LINK, adsData.getAppPlayStoreLink());
							jsonObject.put(LaunchActivity.KEY_VERSION_NUMBER, adsData.getVersionNumber());

							adsJsonArray.put(i, jsonObject);
						}

						jsonObject = new JSONObject();
						jsonObject.put("number", versionNumber);
						rootJson.put("version", jsonObject);
						rootJson.put("all_ads", adsJsonArray);

						jsonText = rootJson.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (jsonText != null) {
						try {
							File file = new File(getPathForStoringAllAppsInPhone());
							boolean success = file.getAbsoluteFile().mkdirs();
							System.out.println("..." + success);
							if (file.exists()) {
								boolean deleted = file.delete();
								System.out.println("..." + deleted);
							}
							outputStream = new FileOutputStream(file);
							outputStream.write(jsonText.getBytes());
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								if (outputStream != null) {
									outputStream.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Writes the exit list, including each local icon path, on a new thread. The listener is
	 * notified for exit in the finally block, right after the thread is started, or at once when
	 * the list is empty.
	 */
	private void saveExitAdsDataToPhone(final ArrayList<AdsData> adsData_arrayList) {
		try {
			if (adsData_arrayList != null && adsData_arrayList.size() > 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						String jsonText = null;
						FileOutputStream outputStream = null;

						JSONObject rootJson = new JSONObject();
						JSONObject jsonObject;
						AdsData adsData;

						JSONArray adsJsonArray = new JSONArray();
						try {
							for (int i = 0; i < adsData_arrayList.size(); i++) {
								adsData = adsData_arrayList.get(i);

								jsonObject = new JSONObject();

								jsonObject.put(LaunchActivity.KEY_APP_NAME, adsData.getAppName());
								jsonObject.put(LaunchActivity.KEY_APP_ICON_LINK, adsData.getAppIconServerLink());
								jsonObject.put(LaunchActivity.KEY_APP_PLAY_STORE_LINK, adsData.getAppPlayStoreLink());
								// Unlike the catalog file, list entries keep the local icon path
								// so that getAdsArrayListData can restore it.
								jsonObject.put(LaunchActivity.KEY_LOCAL_PATH_FOR_APP_ICON, adsData.getPhonePathForAppIcon());
								jsonObject.put(LaunchActivity.KEY_VERSION_NUMBER, adsData.getVersionNumber());

								adsJsonArray.put(i, jsonObject);
							}

							rootJson.put("exit_ads", adsJsonArray);

							jsonText = rootJson.toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (jsonText != null) {
							try {
								File file = new File(getPathForStoringExitAdsInPhone());
								boolean success = file.getAbsoluteFile().mkdirs();
								if (file.exists()) {
									boolean deleted = file.delete();
									System.out.println(success + " " + deleted);
								}
								outputStream = new FileOutputStream(file);
								outputStream.write(jsonText.getBytes());
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								try {
									if (outputStream != null) {
										outputStream.close();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block runs even if starting the thread throws, so the exit notification
			// is sent whenever this method is called.
			notifyListeners(listener, 0);
		}
	}

	/**
	 * Downloads an icon into the images folder. It returns "" for a null link, and null when the
	 * name resolves outside the folder or nothing was read. When the connection fails, no file is
	 * created, so a later sync downloads the icon again.
	 */
	private String saveImage(String imageUrl, String imageName) {
		String filename = null;
		if (imageUrl == null) return "";

		try {
			// The name is checked before any network work, so a name that resolves outside the
			// images folder, like "../x", is never fetched or written.
			if (!isInsideImagesFolder(new File(pathForStoringImagesInPhone + imageName))) {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		InputStream inputStream = null;
		try {
			final URL url = new URL(imageUrl);
			final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			// Opening the stream sends the request. A failure here returns before the output file
			// is touched.
			inputStream = urlConnection.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		FileOutputStream fos = null;
		try {
			File f = new File(pathForStoringImagesInPhone + imageName);
			// Same mkdirs-then-delete step as the JSON writers: it makes the images folder and
			// removes the placeholder folder or an old icon before writing.
			boolean success = f.getAbsoluteFile().mkdirs();
			if (f.exists()) {
				boolean deleted = f.delete();
				System.out.println(success + " " + deleted);
			}
			fos = new FileOutputStream(f);

			// Copies in 4 KB chunks until read returns -1. filename is set only after the whole
			// stream has been copied, so a failed copy returns null.
			byte[] buffer = new byte[1024 * 4];
			int n;
			if (inputStream != null) {
				while ((n = inputStream.read(buffer)) != -1) {
					fos.write(buffer, 0, n);
				}
				filename = f.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return filename;
	}

	/**
	 * Compares canonical paths, so ".." parts and symbolic links are resolved first. The added
	 * separator makes the test exact per folder: a file in a sibling folder named apps2 doesn't
	 * start with ".../apps/".
	 */
	private boolean isInsideImagesFolder(File file) throws IOException {
		String base = new File(pathForStoringImagesInPhone).getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Brings one stored entry in line with the server entry. If the icon file is missing, it
	 * downloads it and copies every field. If the icon exists and the server version is higher
	 * than the stored non-zero version, it downloads again. Otherwise it copies the server details
	 * only when the name, store link or icon link differ, and reuses the existing icon file. Any
	 * change sets the flag for list adsType (0 exit, 1 main).
	 */
	private void saveLatestDataInPhone(AdsData storedData, AdsData serverData, String imageName, Context context, int adsType) {
		int version = 0;
		// A missing icon file triggers a download and a full copy, whatever the versions say.
		if (!isFilePresent(imageName)) {
			try {
				System.out.println(context);
				storedData.setPhonePathForAppIcon(saveImage(appIconServerPartialLink  + imageName, imageName));
				storedData.setAppName(serverData.getAppName());
				storedData.setAppIconServerLink(imageName);
				storedData.setAppPlayStoreLink(serverData.getAppPlayStoreLink());
				storedData.setVersionNumber(serverData.getVersionNumber());

				if (adsType == 0) {
					changeLocalExitFile = true;
				} else if (adsType == 1) {
					changeLocalMainFile = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The version comes from the snapshots by icon name, not from storedData, whose fields
			// may already be overwritten or may belong to a different app at this position.
			version = getCorrespondingVersionNumberFromPhoneData(imageName, exitAdsSnapshot, mainAdsSnapshot);
			// A version of 0 means the icon name wasn't in either stored list, so no version
			// comparison is made. Stored 2 with server 3 downloads again; stored 3 with server 3
			// falls through to the field comparison.
			if (version != 0 && serverData.getVersionNumber() > version) {
				try {
					storedData.setPhonePathForAppIcon(saveImage(appIconServerPartialLink + imageName, imageName));
					storedData.setAppName(serverData.getAppName());
					storedData.setAppIconServerLink(imageName);
					storedData.setAppPlayStoreLink(serverData.getAppPlayStoreLink());
					storedData.setVersionNumber(serverData.getVersionNumber());

					if (adsType == 0) {
						changeLocalExitFile = true;
					} else if (adsType == 1) {
						changeLocalMainFile = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Versions are not compared here. When the three fields match, the entry is left
				// untouched even if its version differs from the server's.
				if (serverData.getAppPlayStoreLink().equals(storedData.getAppPlayStoreLink()) && serverData.getAppName().equals(storedData.getAppName()) && serverData.getAppIconServerLink().equals(storedData.getAppIconServerLink())) {
					// stored data is already up to date
				} else {
					storedData.setAppName(serverData.getAppName());
					// The existing icon file is reused, and its path is rebuilt from the folder
					// and name rather than kept from the stored entry.
					storedData.setPhonePathForAppIcon(pathForStoringImagesInPhone + imageName);
					storedData.setAppIconServerLink(imageName);
					storedData.setAppPlayStoreLink(serverData.getAppPlayStoreLink());
					storedData.setVersionNumber(serverData.getVersionNumber());

					if (adsType == 0) {
						changeLocalExitFile = true;
					} else if (adsType == 1) {
						changeLocalMainFile = true;
					}
				}
			}
		}
	}

	/**
	 * Main-list counterpart of saveExitAdsDataToPhone: it writes main_ads and notifies the
	 * listener for main (1) in the same way.
	 */
	private void saveMainAdsDataToPhone(final ArrayList<AdsData> adsData_arrayList) {
		try {
			if (adsData_arrayList != null && adsData_arrayList.size() > 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						String jsonText = null;
						FileOutputStream outputStream = null;

						JSONObject rootJson = new JSONObject();
						JSONObject jsonObject;

						JSONArray adsJsonArray = new JSONArray();
						try {
							for (int i = 0; i < adsData_arrayList.size(); i++) {
								AdsData adsData = adsData_arrayList.get(i);

								jsonObject = new JSONObject();

								jsonObject.put(LaunchActivity.KEY_APP_NAME, adsData.getAppName());
								jsonObject.put(LaunchActivity.KEY_APP_ICON_LINK, adsData.getAppIconServerLink());
								jsonObject.put(LaunchActivity.KEY_APP_PLAY_STORE_LINK, adsData.getAppPlayStoreLink());
								jsonObject.put(LaunchActivity.KEY_LOCAL_PATH_FOR_APP_ICON, adsData.getPhonePathForAppIcon());
								jsonObject.put(LaunchActivity.KEY_VERSION_NUMBER, adsData.getVersionNumber());

								adsJsonArray.put(i, jsonObject);
							}

							rootJson.put("main_ads", adsJsonArray);

							jsonText = rootJson.toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (jsonText != null) {
							try {
								File file = new File(getPathForStoringMainAdsInPhone());
								boolean success = file.getAbsoluteFile().mkdirs();
								if (file.exists()) {
									boolean deleted = file.delete();
									System.out.println(success + " " + deleted);
								}
								outputStream = new FileOutputStream(file);
								outputStream.write(jsonText.getBytes());
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								try {
									if (outputStream != null) {
										outputStream.close();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			notifyListeners(listener, 1);
		}
	}

	/**
	 * Refreshes entries by position. The chosen list (adsType 0 exit, otherwise main) must hold at least
	 * imageNames.size() entries, or get(n) throws.
	 */
	private ArrayList<AdsData> whenDataSizeEqual(ArrayList<AdsData> allAds,
                                                 ArrayList<String> imageNames,
                                                 ArrayList<AdsData> exitAdsData_ArrayList,
                                                 ArrayList<AdsData> mainAdsData_ArrayList,
                                                 Context context, int adsType) {
		AdsData adsData;
		// Entries are matched to ids purely by position, the n-th id to the n-th entry.
		for (int n = 0; n < imageNames.size(); n++) {
			if (adsType == 0) {
				adsData = exitAdsData_ArrayList.get(n);
			} else {
				adsData = mainAdsData_ArrayList.get(n);
			}

			String iconName = imageNames.get(n) + imageExtension;
			saveLatestDataInPhone(
					adsData,
					allAds.get(findPosition(allAds, iconName)),
					iconName,
					context,
					adsType
			);
		}

		if (adsType == 0) {
			return exitAdsData_ArrayList;
		} else {
			return mainAdsData_ArrayList;
		}
	}

	/**
	 * Catches whatever loadAds throws so the thread ends without an uncaught exception. run sends
	 * no notification of its own.
	 */
	@Override
	public void run() {
		try {
			loadAds(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
