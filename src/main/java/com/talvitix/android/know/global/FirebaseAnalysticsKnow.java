/*
 * Wraps a FirebaseAnalytics instance supplied at construction. Each of the four methods logs a
 * SELECT_CONTENT event with the given item id and item name. A fixed content type string tells the
 * events apart: news_event, recording_event, login_event or language_event. Each method also
 * echoes the event to standard output. Any RuntimeException, including a NullPointerException from
 * a null analytics instance, is printed and swallowed, so logging problems never reach the caller.
 */
package com.talvitix.android.know.global;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalysticsKnow {
    /**
     * Set once in the constructor and never checked for null; if it is null, each method's
     * logEvent call fails and that failure is caught and printed.
     */
    private FirebaseAnalytics firebaseAnalytics;

    public FirebaseAnalysticsKnow(FirebaseAnalytics mFirebaseAnalytics){
        this.firebaseAnalytics = mFirebaseAnalytics;
    }

    /**
     * Logs a news selection, tagged with content type news_event; null id or name values are put
     * into the Bundle as given.
     */
    public void AnalysticsNews(
            String eventId, String eventName
    ){//berita
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, eventId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventName);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "news_event");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            System.out.println("News Event Dengan ID: "+eventId+", Event Name: "+eventName);
        }catch (NullPointerException e) {
            e.printStackTrace();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    /**
     * Same event shape as AnalysticsNews, but with content type recording_event.
     */
    public void AnalysticsRecording(
            String eventId, String eventName
    ){//rekaman
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, eventId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventName);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "recording_event");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            System.out.println("Recording Event Dengan ID: "+eventId+", Event Name: "+eventName);
        }catch (NullPointerException e) {
            e.printStackTrace();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    /**
     * Same event shape as the other methods, but with content type login_event.
     */
    public void AnalysticsLogin(
            String eventId, String eventName
    ){
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, eventId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventName);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "login_event");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            System.out.println("Login Event Dengan ID: "+eventId+", Event Name: "+eventName);
        }catch (NullPointerException e) {
            e.printStackTrace();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    /**
     * Same event shape as the other methods, but with content type language_event.
     */
    public void AnalysticsFavoriteLanguage(
            String eventId, String eventName
    ){
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, eventId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventName);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "language_event");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            System.out.println("Language Event Dengan ID: "+eventId+", Event Name: "+eventName);
        }catch (NullPointerException e) {
            e.printStackTrace();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }
}
