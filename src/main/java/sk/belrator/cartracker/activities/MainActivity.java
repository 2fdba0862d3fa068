/*
 * Hosts the app's pages in a ViewPager backed by PagesAdapter, binds to LocalService and wires the
 * bound service into every open page. onCreate builds the page list, either from the saved ids or
 * from the login state, and registers the broadcast receivers; onStart restores page states and
 * binds the service; onServiceBound hands the service to each page and starts it; onStop stops the
 * pages and unbinds. Page ids, page state Bundles and the current position go into the saved
 * instance state and into openedPagesData. The numbered dialogs are built in onCreateDialog: 1
 * asks about stopping, 2 reports GPS off, 3 asks for the password and 6 reports a server
 * disconnect.
 */
package sk.belrator.cartracker.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Debug;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Arrays;

import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.MessageDialog;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.PagerHostView;
import sk.belrator.cartracker.PagesAdapter;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.Theme;
import sk.belrator.cartracker.a.Protocol;
import sk.belrator.cartracker.pages.BasePage;
import sk.belrator.cartracker.pages.FuelPage;
import sk.belrator.cartracker.pages.LogPage;
import sk.belrator.cartracker.pages.MainPage;
import sk.belrator.cartracker.pages.SignUpPage;
import sk.belrator.cartracker.pages.WebPage;
import sk.belrator.cartracker.service.FileLogger;
import sk.belrator.cartracker.service.LocalService;

/**
 * Hlavna aktivita
 */
public class MainActivity extends BindServiceActivity implements PagerHostView {

    /**
     * viewpager widget
     */
    private ViewPager viewPager;

    /**
     * adapter pre viewpager
     */
    PagesAdapter pagesAdapter;

    /**
     * data otvorenych stranok drzane aj po pozastaveni aplikacie
     */
    private Bundle[] openedPagesData;

    /**
     * pokus o spustenie stranky
     */
    private Integer pendingPage = null;

    /**
     * datum poslednej interakcie s aplikaciou
     */
    long lastInteractionTime = AppUtils.getNow();

    /**
     * zastavenost aktivity
     */
    private boolean stopped;

    /**
     * farba
     */
    private Theme theme;

    /**
     * hodnota jasu obrazovky
     */
    float screenBrightness;

    /**
     * Posted once on the handler at the end of onCreate; it gets this activity as its constructor
     * argument.
     */
    private Runnable pollTask = new PeriodicUpdateTask(this);

    /**
     * task zabezpecujuci odhlasenie zariadenia po n-sekundach
     */
    DialogTimeoutTask logoutTask;

    /**
     * onCreate registers these with LocalBroadcastManager for the app's own message actions,
     * except the two power receivers, which are registered for the system power broadcasts.
     * onDestroy unregisters every one of them.
     */
    private BroadcastReceiver serverDisconnectedReceiver = new CallStateReceiver(this);
    private BroadcastReceiver providersDisabledReceiver = new ShowDialogReceiver(this);
    private BroadcastReceiver deviceAcceptedReceiver = new DialogResetReceiver(this);
    private BroadcastReceiver deviceNotAcceptedReceiver = new DuplicateLoginReceiver(this);
    private BroadcastReceiver powerConnectedReceiver = new ConnectionCheckReceiver(this);
    private BroadcastReceiver powerDisconnectedReceiver = new DelayedTaskReceiver(this);
    private BroadcastReceiver loginReceiver = new KeepScreenOnReceiver(this);
    private BroadcastReceiver logoutReceiver = new AllowScreenOffReceiver(this);

    /**
     * instancia samotnej triedy, pouziva sa pre pristup do zdrojov z rozneho kontextu
     */
    public static MainActivity instance;

    /**
     * Runs after the service is bound. It reconnects if needed, asks for GPS, passes the service
     * to every existing page and starts it, then acts on the launch intent's login or logout
     * extras and on the monitoring preference.
     */
    @Override
    protected final void onServiceBound() {

        MyApp.logger.logMessage("onServiceIsConnected", 4);

        super.onServiceBound();

        if (service != null) {

            // Reconnect is requested only when AppUtils reports a network connection while
            // LocalService reports no server connection.
            if (AppUtils.isConnected() && !LocalService.isConnected()) {
                service.reconnect();
            }
        }

        // ak provider pre polohu nie je zapnuty, otvori sa dialog
        if (service != null && service.locationManager != null && !service.locationManager.isProviderEnabled("gps")) {
            // Shows the dialog built by the case 2 branch of onCreateDialog, which offers to open
            // location settings.
            showDialog(2, null);
        }

        // informovat o zapnuti servisu jednotlive stranky
        if (pagesAdapter != null) {
            // Each page gets the service before its start call, so the page can
            // already use it inside that callback.
            for (BasePage o : pagesAdapter.getPages()) {
                o.setService(service);
                o.start();
            }
        }

        if (getIntent().getBooleanExtra("extra_login", false)) {

            finishLogin();
        }

        if (getIntent().getBooleanExtra("extra_logout", false)) {

            logoutTask = new DialogTimeoutTask(this);

            // 10 * 1000 = 10000 ms until the logout task runs, unless finishLogin or cancelLogout
            // cancels it first.
            handler.postDelayed(logoutTask, (10 * 1000));
        }

        // ak je zapnuta simulacia ukoncit dialog informujuci o zapnuti simulacie
        if (MyApp.getPreferences().getBoolean("app.monitoring", false)) {
            // finishLogin can run twice here, once for extra_login and once for app.monitoring.
            // The second call does not log in again, because the login step is guarded by
            // LocalService.isLoggedIn().
            finishLogin();
        }
    }

    @Override
    protected final void onServiceUnbound() {

        super.onServiceUnbound();
    }


    /**
     * Zastavi sledovanie v zapnutom servise
     */
    public final void stopTracking() {

        // Does nothing while no service is bound.
        if (service != null) {
            service.logout();
        }
    }

    /**
     * vysledok spustenej aktivity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Refreshes every page whatever the request and result codes are, so any returning
        // activity, settings screens included, causes a full refresh.
        pagesAdapter.refreshAll();
    }

    @Override
    public void onBackPressed() {

        // Page ids 0 (main) and 2 (sign-up) are the root pages, so back keeps its default
        // behaviour there. Back on any other page scrolls the pager to position 0 instead of
        // leaving the activity.
        switch (pagesAdapter.getPage(pagesAdapter.getCurrentPosition()).getPageId()) {

            case 0:
            case 2:
                super.onBackPressed();
                break;

            default:
                // navrat na prvu stranku
                viewPager.setCurrentItem(0, true);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionmenu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {

        // Returns null when nothing should be shown. A dialog that is built gets a dismiss
        // listener bound to its id at the end.
        Dialog dialog = null;

        switch (id) {

            case 6: // Oznamenie o odpojeni servera

                // Produces "<server_disconnected>. <check_data_connection>".
                String text = getText(R.string.server_disconnected) + ". ";

                text += getText(R.string.check_data_connection);

                MessageDialog md = new MessageDialog(this, text, 1);

                dialog = md;

                break;

            case 2: // GPS nezapnuty

                text = getText(R.string.question_gps_provider_disabled).toString();

                md = new MessageDialog(this, text, 1, 0).setPositiveButton(getText(R.string.yes), new LocationSettingsListener(this))
                        .setNegativeButton(getText(R.string.no), null);

                md.setTitle(getText(R.string.warning));

                dialog = md;

                break;

            case 1:
                /* opitnie vypnutia aplikacie - v neaktivite */

                if (MyApp.getPreferences().getBoolean("app.auto_exit", false)) {

                    stopTracking();

                    if (pagesAdapter != null && pagesAdapter.getPageById(0) != null)
                        ((MainPage) pagesAdapter.getPageById(0)).updateButtons(false);

                } else {

                    md = new MessageDialog(this, getText(R.string.question_stop_service).toString(), 2, 60);

                    dialog = md;

                    md.setPositiveButton(getText(R.string.yes), new DialogOkClickListener(this)).setNegativeButton(getText(R.string.no), null)
                            .setTitle(getText(R.string.exit).toString());
                }

                break;

            case 3:
                // password

                // create text input widget
                LinearLayout ll = AppUtils.createPasswordField(this);
                // The password EditText is the first child of the layout from createPasswordField;
                // the OK listener reads it through this reference.
                final EditText et = (EditText) ll.getChildAt(0);

                // connect listener with dialog
                PasswordDialogListener listener = new PasswordDialogListener(this, et);

                md = new MessageDialog(this);

                md.setPositiveButton(getText(R.string.ok), listener);
                md.setNegativeButton(getText(R.string.cancel), new ConfirmDialogListener(this));

                md.setView(ll);

                dialog = md;

                break;

            default:

                if (pagesAdapter != null) {

                    // An unknown id falls back to the adapter's dialog. The id itself is not
                    // passed to it.
                    dialog = pagesAdapter.getDialog();
                }
        }

        if (dialog != null) {
            // Every dialog built here is linked to its id on dismiss, including the pager's
            // fallback dialog.
            dialog.setOnDismissListener(new RemoveDialogOnDismissListener(this, id));
        }

        return dialog;
    }

    /**
     * po spusteni activity
     */
    @Override
    protected void onStart() {

        MyApp.logger.logMessage("App: onStart", 0);

        // Read through isStopped so other code can tell whether the activity is between onStop and
        // onStart.
        stopped = false;

        AppUtils.setMainActivityRunning(true);

        // openedPagesData is null until onSaveInstanceState or a restoring onCreate fills it. The
        // states are reapplied here each time the activity comes back to the foreground.
        pagesAdapter.restoreStates(openedPagesData);
        pagesAdapter.refresh();

        // otvorenie odlozenej stranky
        if (pendingPage != null) {
            // A page requested while stopped is opened now and then cleared, so it opens only
            // once.
            openPage(pendingPage, null);
            pendingPage = null;
        }

        // zapnutie servisu
        bindLocalService();

        // Binding comes before super.onStart; onServiceBound later gives the service to the pages
        // restored above.
        super.onStart();
    }

    /**
     * pri vypnuti aktivity
     */
    @Override
    protected void onStop() {

        MyApp.logger.logMessage("App: onStop", 0);

        // cancelLogout runs before unbindLocalService, because the stopTracking call inside it
        // only reaches service.logout() while service is non-null.
        stopped = true;

        // vypnutie servisu
        this.cancelLogout();
        AppUtils.setMainActivityRunning(false);
        unbindLocalService();

        pagesAdapter.stopAll();

        super.onStop();
    }

    /**
     * nastavi farbu a zobrazenie zamku
     */
    @Override
    protected void onResume() {

        super.onResume();

        // Falls back to BROWN when the saved name matches no Theme constant; for example
        // "app.theme" = "XYZ" keeps BROWN.
        theme = Theme.BROWN;

        String str = MyApp.getPreferences().getString("app.theme", "BROWN");

        // podivat sa na vsetky moznosti themes
        for (Theme theme : Theme.values()) {

            if (theme.name().equals(str)) {

                this.theme = theme;
                break;
            }
        }

        viewPager.setBackgroundDrawable(getResources().getDrawable(theme.getBackgroundResId()));

        // The lock icon is hidden while MyApp reports the app as unlocked.
        lockImage.setVisibility((MyApp.isUnlocked()) ? View.INVISIBLE : View.VISIBLE);

        pagesAdapter.applyTheme(theme);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // The page ids, state Bundles and current position saved here are what onCreate reads back
        // to rebuild the pages. A pending logout is cancelled, and tracking is stopped if the
        // logout task is still active.
        MyApp.logger.logMessage("App: onSaveInstanceState", 0);

        // oddelit stranky od kontaineru
        pagesAdapter.saveStates();

        // ulozit aktualne stranky na znovu nacitanie
        openedPagesData = pagesAdapter.getPageStates();

        // ulozenie stranky do bundle array
        outState.putIntArray("opened_pages", pagesAdapter.getPageIds());
        // Also kept in openedPagesData so that onStart can restore page states when the activity
        // only stops without being recreated.
        outState.putParcelableArray("opened_pages_data", openedPagesData);
        outState.putInt("actual_page", pagesAdapter.getCurrentPosition());

        // zrusit logout
        cancelLogout();

        super.onSaveInstanceState(outState);
    }

    /**
     * zrusit logout
     */
    private void cancelLogout() {

        // If the timed logout is still active, tracking stops before the task is cancelled; a task
        // that has already finished is only cancelled.
        if (logoutTask != null) {

            // zrusit prihlasenie
            if (logoutTask.isActive()) {
                stopTracking();
            }

            // odinstalovanie dialogu
            logoutTask.cancel();
        }
    }

    /**
     * Opens a page by id, creating it if the adapter lacks it, and scrolls the pager to it. New
     * pages get args as their state and, when the service is already bound, the service and a
     * start call. Existing pages get a view if they have none, and new state only when args is
     * non-null. null args leave the old state in place.
     */
    @Override
    public final BasePage openPage(int id, Bundle args) {

        int index = pagesAdapter.indexOfPageId(id);

        BasePage page = null;

        // ak stranka este nie je stvorena
        if (index == -1) {

            // stvorit stranku
            page = createPage(id);

            // priradit jej data
            page.setState(args);

            // inicializovat ju
            page.createView();
            // onResume is called before the page is added, so the page is already set up when the
            // adapter first sees it.
            page.onResume();

            pagesAdapter.addPage(page);

            // ziskat index
            index = pagesAdapter.indexOfPageId(id);

            // When the service is not bound yet, onServiceBound hands it to this page later.
            if (isServiceBound()) {
                page.setService(service);
                page.start();
            }
        }
        // ak uz stranka je stvorena
        else {

            page = pagesAdapter.getPage(index);

            // inicializacia
            if (!page.hasView()) {
                page.createView();
            }

            // nastvenie jej dat
            if (args != null) {
                page.setState(args);
            }

            page.onResume();
        }

        // Refresh must come before setCurrentItem so the pager knows a new page exists at that
        // index.
        pagesAdapter.refresh();

        // posunut pager na danu stranu
        viewPager.setCurrentItem(index, true);

        return page;
    }

    /**
     * Vytvori tab na zaklade pozadovaneho id
     *
     * @param id pozadovane id
     * @return stranka alebo null pre nezname id
     */
    private BasePage createPage(int id) {

        // Ids 0, 2, 3, 4 and 6 map to the main, sign-up, log, fuel and welcome pages. Id 1, id 5
        // or any other id returns null.
        BasePage page = null;

        switch (id) {

            case 0:
                // prvy tab
                page = new MainPage(getText(R.string.version) + " " + MyApp.appVersion, this);

                break;

            case 2:
                // registracia
                page = new SignUpPage(getText(R.string.signup).toString(), this);

                break;

            case 3:
                // log file
                page = new LogPage(FileLogger.logFileName, this);

                break;

            case 4:
                // palivo
                page = new FuelPage(getText(R.string.fuel).toString(), this);

                break;

            case 6:

                // uvitacia stranka
                page = new WebPage(getText(R.string.welcome).toString(), this);

                break;
        }

        return page;
    }

    @Override
    public final void closePage(int id) {

        // After the page is removed, the page at the adapter's current position, if any pages
        // remain, gets select() so it updates as the visible page.
        pagesAdapter.removePageById(id);

        if (pagesAdapter.getPages().size() > 0 && pagesAdapter.getPage(pagesAdapter.getCurrentPosition()) != null) {
            pagesAdapter.getPage(pagesAdapter.getCurrentPosition()).select();
        }

        pagesAdapter.refresh();
    }

    /**
     * obrazok zamku
     */
    public ImageView lockImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must come before super.onCreate and setContentView, since window features cannot be
        // requested once content exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        instance = this;

        // Resets the application-wide suspend counter on each new activity instance.
        MyApp.suspendCount = 0;

        // nastavit konfiguraciu pre aplikaciu
        if (PrefManagerActivity.loadPrefsFile("init.cfg")) {

            // Only after a successful load is init.cfg renamed to init.ok in appDataDir/data/.
            MyApp.logger.logMessage("Inicializacia aplikacie bola uspesna", 4);

            // premenovat subor
            new File(MyApp.appDataDir + "data/", "init.cfg").renameTo(new File(MyApp.appDataDir + "data/", "init.ok"));
        }

        // Memory
        String allocNativeSizeMB = Protocol.decimalFormat.format(Debug.getNativeHeapAllocatedSize() / 1048576.0);
        String nativeSizeMB = Protocol.decimalFormat.format(Debug.getNativeHeapSize() / 1048576.0);
        String freeNativeSizeMB = Protocol.decimalFormat.format(Debug.getNativeHeapFreeSize() / 1048576.0);

        String totalMemMB = Protocol.decimalFormat.format(Runtime.getRuntime().totalMemory() / 1048576.0);
        String maxMemMB = Protocol.decimalFormat.format(Runtime.getRuntime().maxMemory() / 1048576.0);
        String freeMemMB = Protocol.decimalFormat.format(Runtime.getRuntime().freeMemory() / 1048576.0);

        MyApp.logger.logMessage("=====================================", 4);
        MyApp.logger.logMessage("Heap alokovana: " + allocNativeSizeMB + "" + "MB z " + nativeSizeMB + "MB (" + freeNativeSizeMB + "MB volnych)", 7);
        MyApp.logger.logMessage("Pamat alokovana: " + totalMemMB + "MB of " + maxMemMB + "MB (" + freeMemMB + "MB free)", 7);
        MyApp.logger.logMessage("=====================================", 4);

        setContentView(R.layout.main);

        int orientation = this.getResources().getConfiguration().orientation;

        MyApp.logger.logMessage("MainActivity: onCreate" + " (" + ((orientation == Configuration.ORIENTATION_LANDSCAPE) ? "Landscape" : "Portrait") + ")", 0);

        // zachytenie udalosti servera
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceAcceptedReceiver,
                new IntentFilter("tdcs.cartracker.messages.DeviceAccepted"));
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceNotAcceptedReceiver,
                new IntentFilter("tdcs.cartracker.messages.DeviceNotAccepted"));
        LocalBroadcastManager.getInstance(this).registerReceiver(providersDisabledReceiver, new IntentFilter("tdcs.cartracker.service.ProvidersDisabled"));

        LocalBroadcastManager.getInstance(this).registerReceiver(serverDisconnectedReceiver, new IntentFilter("tdcs.cartracker.service.WarningServerDisconnectedEvent"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(loginReceiver, new IntentFilter("tdcs.cartracker.service.login"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(logoutReceiver, new IntentFilter("tdcs.cartracker.service.logout"));

        // The power receivers use the Context registration because these are system broadcasts;
        // the rest only get broadcasts sent through LocalBroadcastManager.
        registerReceiver(powerDisconnectedReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
        registerReceiver(powerConnectedReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));

        // The action bar starts hidden and reappears in onUserInteraction.
        getSupportActionBar().hide();

        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // verzia aplikacie
        getSupportActionBar()
                .setTitle(getText(R.string.version) + " " + MyApp.appVersion);

        // viewpager
        pagesAdapter = new PagesAdapter();

        viewPager = (ViewPager) super.findViewById(R.id.viewpager);

        viewPager.setAdapter(pagesAdapter);
        // The adapter also listens for page changes, so it can track the current position.
        viewPager.setOnPageChangeListener(pagesAdapter);

        // lock image zamok v aplikacii
        lockImage = (ImageView) findViewById(R.id.imgLock);

        // Tapping the lock goes through ShowDialogClickListener.
        lockImage.setOnClickListener(new ShowDialogClickListener(this));

        // The restore path only rebuilds pages from their saved ids. Their saved Bundles go into
        // openedPagesData and are applied by restoreStates in onStart.
        int currentPage = 0;

        // skontrolovat stav ulozenej aplikacie
        if (savedInstanceState != null) {

            // pridanie otvorenych stranok do pagesAdapteru
            currentPage = savedInstanceState.getInt("actual_page");

            MyApp.logger.logMessage("MainActivity: actualPage=" + currentPage, 0);

            int[] pagesId = savedInstanceState.getIntArray("opened_pages");

            for (int i = 0; i < pagesId.length; i++) {

                MyApp.logger.logMessage("MainActivity: pagesId=" + pagesId[i], 0);

                BasePage o = createPage(pagesId[i]);

                pagesAdapter.addPage(o);
            }

            // drzat data otvorenych stranok
            // After process death the array comes back as Parcelable[], so it is copied into a Bundle[].
            Parcelable[] pagesData = savedInstanceState.getParcelableArray("opened_pages_data");
            if (pagesData != null) {
                openedPagesData = Arrays.copyOf(pagesData, pagesData.length, Bundle[].class);
            }

            // reaktivovat logout task
            if (savedInstanceState.getBoolean("active_logout")) {

                logoutTask = new DialogTimeoutTask(this);

                handler.postDelayed(logoutTask, (10 * 1000));
            }
        }
        // zistit, ci je aplikacia zaregistrovana alebo nie
        else {

            // aplikacia je prihlasena
            if (AppUtils.isLoggedIn()) {

                // prva stranka
                pagesAdapter.addPage(createPage(0));

                // stranka s palivom
                pagesAdapter.addPage(createPage(4));

            }
            // zobraz iba stranku registracie
            else {

                pagesAdapter.addPage(createPage(2));

            }
        }

        // The adapter and the pager are both set to the same position, so that restored state and
        // the visible page agree.
        pagesAdapter.setCurrentPosition(currentPage);

        // nastavit aktualnu stranku bez animacie
        viewPager.setCurrentItem(currentPage, false);

        // skontrolovat, ci po spusteni aplikacia nema zobrazit nejake hlasenie
        if (getIntent().getStringExtra("extra_message") != null && getIntent().getStringExtra("extra_message").trim().length() > 0) {

            // The message type defaults to 0 when extra_message_type is absent.
            MessageDialog dialog = new MessageDialog(this, getIntent().getStringExtra("extra_message"), getIntent().getIntExtra("extra_message_type", 0));

            // The extra is replaced by an empty string. getIntent() returns the same intent after
            // recreation, and the trim().length() > 0 check then stops the message from showing
            // again.
            getIntent().putExtra("extra_message", "");

            dialog.show();
        }

        if (getIntent().getIntExtra("extra_open_page", -1) >= 0) {

            // All intent extras are passed as the page's args. The service is not bound yet, so
            // onServiceBound starts this page later. The extra is then set to -1 so a recreation
            // does not open the page again.
            openPage(getIntent().getIntExtra("extra_open_page", 0), getIntent().getExtras());

            getIntent().putExtra("extra_open_page", -1);
        }

        // zapamatat povodny jas obrazovky
        screenBrightness = getWindow().getAttributes().screenBrightness;

        // naplanovat periodicku aktualizaciu
        handler.post(pollTask);

        MyApp.storage.deleteLogoutMessages();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean shown = false;

        switch (item.getItemId()) {

            // Cycles to the next Theme and wraps to the first after the last. With three themes,
            // ordinal 2 + 1 = 3 >= 3, so pos becomes 0. The choice is applied at once and
            // committed to "app.theme", which onResume reads.
            case R.id.action_magic:
                // zmena themes
                int pos = theme.ordinal() + 1;

                Theme[] themes = Theme.values();

                if (pos >= themes.length) {
                    pos = 0;
                }

                theme = themes[pos];
                viewPager.setBackgroundDrawable(getResources().getDrawable(theme.getBackgroundResId()));
                pagesAdapter.applyTheme(theme);

                // ulozit zmeny spat do nastaveni
                String str = theme.name();

                SharedPreferences cfg = MyApp.getPreferences();

                SharedPreferences.Editor editor = cfg.edit();

                editor.putString("app.theme", str);

                editor.commit();

                shown = true;

                break;

            default:

                // While the app is locked, every other menu item asks for the password
                // (dialog 3) instead. The settings screens open only while it is unlocked.
                if (!MyApp.isUnlocked()) {

                    showDialog(3, null);

                    shown = true;

                } else {

                    switch (item.getItemId()) {

                        case R.id.action_connection:

                            startActivity(new Intent(this, PrefConnectionActivity.class));

                            break;

                        case R.id.action_account:

                            startActivity(new Intent(this, PrefAccountActivity.class));

                            break;

                        case R.id.action_shift:

                            startActivity(new Intent(this, PrefCalendarActivity.class));

                            break;

                        case R.id.action_ride:

                            startActivity(new Intent(this, PrefRideActivity.class));

                            break;

                        case R.id.action_savedpref:

                            startActivity(new Intent(this, PrefManagerActivity.class));

                            break;

                        case R.id.action_others:

                            startActivity(new Intent(this, PrefOthersActivity.class));

                            break;

                        case R.id.action_providers:

                            // otvorit nastavenia providerov pre polohu
                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                            break;
                    }

                    // Each settings item starts its activity and then returns whatever the
                    // superclass returns, not true.
                    shown = super.onOptionsItemSelected(item);
                }
        }

        return shown;
    }

    @Override
    public final PagesAdapter getPagerAdapter() {
        return pagesAdapter;
    }

    @Override
    public final ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * ukoncenie aplikacie
     */
    @Override
    protected void onDestroy() {

        // Before teardown, preferences are saved to backup.cfg. The pages are released before the
        // adapter and pager references are dropped.
        MyApp.logger.logMessage("MainActivity: onDestroy", 0);

        PrefManagerActivity.savePrefsFile("backup.cfg");

        pagesAdapter.releaseAll();

        pagesAdapter = null;

        viewPager.removeAllViews();
        viewPager.destroyDrawingCache();
        viewPager = null;

        // odstranenie event listenera
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceAcceptedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceNotAcceptedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(providersDisabledReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serverDisconnectedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);

        unregisterReceiver(powerDisconnectedReceiver);
        unregisterReceiver(powerConnectedReceiver);

        // zavolat parrent
        super.onDestroy();

        instance = null;

        MyApp.logger.logMessage("Aplikacia ukoncena", 4);
    }

    @Override
    public void onUserInteraction() {

        super.onUserInteraction();

        // Updates the timestamp that shouldDimScreen compares against, so any touch restarts the
        // 60 s count.
        lastInteractionTime = AppUtils.getNow();

        // vratit jas obrazovky
        setScreenBrightness(screenBrightness);

        getSupportActionBar().show();
    }

    public final boolean isStopped() {
        return stopped;
    }

    /**
     * true, ak sa obrazovky viac ako minutu nikto nedotkol
     */
    final boolean shouldDimScreen() {
        // True only for strictly more than 60000 ms: 60001 ms since the last touch gives true,
        // exactly 60000 gives false.
        return AppUtils.getNow() - lastInteractionTime > 60000L;
    }

    /**
     * uspesne prihlasenie do servera
     */
    final void finishLogin() {

        // odstranenie dialogu
        this.removeDialog(1);

        // odstranit timeout task
        if (logoutTask != null) {

            // skonci
            logoutTask.cancel();

            // The task is also taken off the handler queue, so the delayed logout never runs after
            // a successful login.
            handler.removeCallbacks(logoutTask);
        }

        // Logs in only when a service is bound and not yet logged in. Then the main page's
        // buttons, if that page is open, change to the logged-in state.
        if (service != null && !LocalService.isLoggedIn()) {

            service.login();

            BasePage page = pagesAdapter.getPageById(0);

            if (page != null) {
                ((MainPage) page).updateButtons(true);
            }
        }
    }

}
