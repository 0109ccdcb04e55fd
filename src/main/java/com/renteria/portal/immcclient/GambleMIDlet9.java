/*
 * MIDlet entry point that owns the screen controller and the API client and sends messages through
 * it. The constructor publishes itself in the static instance and creates the ApiClient. startApp
 * either builds a MainController and shows home, or after a pause restores the screen that
 * pauseApp saved. Every message helper ends in MainController.showNotice, with the next screen
 * either given or taken from the display, so these helpers need startApp to have run first.
 */
package com.renteria.portal.immcclient;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.ApiClient;
import unnamed.MainController;
import unnamed.UserInfo;

public class GambleMIDlet9 extends MIDlet {
    public static GambleMIDlet9 instance;
    public MainController screens;
    public ApiClient apiClient;
    private Displayable pausedScreen;

    public GambleMIDlet9() {
        instance = this;
        this.apiClient = new ApiClient(this);
    }

    public void startApp() {
        // A null pausedScreen means a first start or a pause with no current screen, so the
        // controller is rebuilt and home is shown.
        if (this.pausedScreen == null) {
            this.screens = new MainController(this, this);
            this.screens.showHome();
        } else {
            Display.getDisplay(this).setCurrent(this.pausedScreen);
            this.pausedScreen = null;
        }
    }
    public void pauseApp() { this.pausedScreen = Display.getDisplay(this).getCurrent();}
    public void destroyApp(boolean unconditional) { }

    public final void showMessage(String message, Displayable nextscreen)
    {
      this.screens.showNotice(message, nextscreen);
    }
    public final void showDialog(String message, Displayable nextScreen) {
        showMessage(message, nextScreen);
    }

    public final void showCurrentMessage(String message)
    {
      showMessage(message, Display.getDisplay(this).getCurrent());
    }
    public final void showCurrentDialog(String message) {
        showMessage(message, Display.getDisplay(this).getCurrent());
    }

    public final int getState()
    {
      // Before startApp creates the controller, the state reads as 0.
      if (this.screens == null) {
        return 0;
      }
      return this.screens.counter;
    }
    public final int getAppId() {
        return 140;
    }

    public final ApiClient getApiClient() {
        return this.apiClient;
    }

    public final void quit() {
        destroyApp(false);
        notifyDestroyed();
    }
    public final void handleResult(UserInfo item, Displayable displayable) {
      this.screens.handleMenuItem(item);
    }
    public final void startEngine() { this.screens.showHome();}
    public final MainController getScreens() { return this.screens;}
}
