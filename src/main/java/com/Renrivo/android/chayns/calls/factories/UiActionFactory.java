/*
 * Declares the UI operations callers ask the host app to perform: opening URLs, selecting tapps
 * and albums, showing images and video, vibrating, closing or refreshing views, and managing
 * sub-tapps and shortcuts. Only openInternalURL takes a Callback, which carries a String. Every
 * other method returns void without a callback, so callers get nothing back.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInternalURL;
import com.Renrivo.android.chayns.calls.action.general.ShowPictureCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.Tapp;

import java.util.ArrayList;

/**
 * Interface bundling all actions of the app related to ui
 */
public interface UiActionFactory {

  void openExternalUrl(String url);

  void showImageViewer(int startRotation, ArrayList<String> pictures, ArrayList<ShowPictureCall.PictureItem> pictureItems);

  /**
   * This overload adds the color, color mode, tapp id url, title, push check and login flags on
   * top of the one-argument openExternalUrl.
   */
  void openExternalUrl(String url, String color, int colorMode, String tappIdUrl, String title, boolean noPushCheck, boolean login);

  void openInternalURL(String url, String title, boolean isShopping, ShowInternalURL.TYPE type, ShowInternalURL.ANIMATION animation, Callback<String> callback);

  void selectTappByName(String tappName, String url);

  void selectTappByPosition(int tappPosition, String url);

  void selectTappById(int groupId, String url);

  void selectTappByShowName(String urlName, String url);

  void selectAlbumByName(String album);

  /**
   * Albums can be addressed either by a long id here or by name through selectAlbumByName.
   */
  void selectAlbumById(long albumId);

  void showVideo(String url);

  void vibrate(long[] pattern);

  void closeCurrentView();

  /**
   * Works like the no-argument overload but hands CloseInternalURLCallData along with the close
   * request.
   */
  void closeCurrentView(CloseInternalURLCall.CloseInternalURLCallData callData);

  void createTappShortcut(String tappGroupId, String tappGroupName);

  void refreshView(int waitPeriod, boolean forceReload);

  void createOrUpdateSubTapp(Tapp tapp);

  /**
   * Removal needs only the numeric id, whereas createOrUpdateSubTapp takes the whole Tapp.
   */
  void removeSubTapp(int id);

  void showMyChaynsNotificationsDialog(String title, String message);
}
