/*
 * Shows the member's scheduled transactions in a paged list loaded from the server. The user can
 * create, edit, activate, deactivate, delete and copy schedules, and a bottom sheet holds shortcut
 * menu entries filtered by user level. A list load runs loadSchedules, requestSchedules,
 * ScheduleLoadTask on an AsyncRunner, then handleScheduleResponse, and finally reaches
 * onListResponse through callback, which rebuilds or extends the rows in items. Row actions go
 * through submitAction and SubmitActionTask to processResponseWithId. The schedule dialog from
 * showScheduleDetailDialog writes its choices into activity fields, which SubmitTrxTask reads when
 * confirmSchedule runs it, and processResponse handles the reply. Each request shows a
 * non-cancelable progress dialog and passes it to its response handler, whose result dialog
 * dismisses it first.
 */
package com.quasarix.otoreport;

import home.ListResponseListener;
import app.home.MenuNavigator;
import home.ScheduleAdapter;
import util.StringHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quasarix.otoreport.library.AsyncRunner;
import com.quasarix.otoreport.library.CryptoHelper;
import com.quasarix.otoreport.library.DatabaseHandler;
import com.quasarix.otoreport.library.GlobalVariables;
import com.quasarix.otoreport.library.MenuEntry;
import com.quasarix.otoreport.library.RequestSender;
import com.quasarix.otoreport.library.ServiceHelper;
import com.quasarix.otoreport.library.setting;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ListResponseListener so handleScheduleResponse can hand the parsed reply to
 * onListResponse through the callback field. It also implements OnItemSelectedListener, which both
 * the weekday spinner and the day-of-month spinner in the schedule dialog share.
 */
public class JadwalTrxActivity extends AppCompatActivity implements ListResponseListener, AdapterView.OnItemSelectedListener {

    /**
     * Created anew in each onResume and set back to null after unregistering. Both onPause and
     * onStop check it for null, so whichever of them runs second does not unregister the same
     * receiver twice.
     */
    private BroadcastReceiver receiver;
    DatabaseHandler database;
    /**
     * Filled in onCreate from DatabaseHandler.getUserDetails; the code here reads its keys idmem,
     * kunci and level.
     */
    HashMap memberMap = new HashMap();
    /**
     * Holds the "0110" value of the last list reply. A tap on the showmore row sends it back as
     * the page argument, and onListResponse compares it with 20 to choose between starting the
     * list over and appending to it.
     */
    int totalPages = 0;
    /**
     * Remembers the totalPages value for which the showmore row was last removed, so a second tap
     * for the same value does not remove another row. onListResponse resets it to 0 whenever the
     * list starts over.
     */
    int pageIndex = 0;
    /**
     * Written by ScheduleLoadTask from params positions 1 to 3 on the background thread before the
     * request is sent. handleScheduleResponse later passes them to onListResponse, so the showmore
     * row reloads with the same filter values.
     */
    String argOne, argTwo, argThree;
    setting settings;
    GlobalVariables globalVars;
    String tempId = "";
    /**
     * Set to "main" only when the starting intent carries back=main; onBackPressed then starts
     * MainActivity instead of the default back action.
     */
    String backTarget = "";
    /**
     * memberKey is the key for every per-user value the two submit tasks encrypt, and userLevel
     * decides which shortcut entries stay visible.
     */
    String memberId, memberKey, userLevel;
    /**
     * Rows are HashMaps keyed by the names used in onListResponse. The list is replaced whenever
     * the list starts over and grows when later pages are appended; listAdapter and the click
     * handlers read it by position.
     */
    ArrayList items;
    ListView listView;
    ScheduleAdapter listAdapter;
    /**
     * Holds three labels in order; OptionAdapter positions 0, 1 and 2 map to frequency "1", "2"
     * and "3" in selectFrequencyTab.
     */
    ArrayList tabTitles = new ArrayList();
    private OptionAdapter optionAdapter;
    MenuNavigator orderHelper;
    private BottomSheetBehavior bottomSheet;
    /**
     * Mirrors whether the bottom sheet is expanded. onBackPressed and hideKeyboardOnTouch read it
     * to collapse the sheet before doing anything else.
     */
    boolean sheetExpanded = false;
    /**
     * MenuEntry records pairing each shortcut code with its layout, used once in onCreate to hide
     * entries for the current user level.
     */
    private ArrayList menuItems;
    public ListResponseListener callback = null;
    /**
     * Form state for the schedule dialog, read by SubmitTrxTask at send time. bookingMode "1" uses
     * startDate and timeText, and "2" uses frequency and timeText. weekdayValue and dayOfMonth are
     * 1-based spinner picks, and actionType is "B" for a new schedule or "E" for a listed one.
     */
    private String bookingMode = "1", startDate = "", frequency="2", timeText = "", weekdayValue = "", dayOfMonth = "", actionType = "";
    ArrayAdapter weekdayAdapter, dayOfMonthAdapter;
    /**
     * All three use Locale.US. dateFormat and timeFormat produce the text shown in the dialog and
     * sent to the server, and dateTimeParser reads a stored tanggal value.
     */
    SimpleDateFormat dateFormat, timeFormat, dateTimeParser;
    /**
     * Shared by the date picker and the dialog defaults. updateDateField changes it in place, so a
     * later new schedule takes its default date, weekday and day of month from the last picked
     * date and the current time of day.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Id of the schedule being edited or acted on. It is empty for a new schedule and is sent
     * encrypted under k001 by both submit tasks.
     */
    private String selectedId = "", productName = "", providerName = "";
    /**
     * Read once in onCreate from the "pesanalertaktif" preference, defaulting to true; when false
     * the broadcast receiver shows no dialogs.
     */
    boolean alertEnabled;

    /**
     * Product and target values of the schedule being built. They come from the starting intent or
     * from a listed row through showScheduleDetailDialog, and SubmitTrxTask encrypts and sends
     * them.
     */
    private String productId = "", destination = "", endUser = "", quantity = "", description = "";
    private String endUserTitle = "", quantityTitle = "";
    private JSONArray outputArray;
    private JSONObject outputObject = null;
    /**
     * The schedule dialog most recently built by showScheduleDetailDialog. closeAndReload
     * dismisses it after a successful save, and onDeleteConfirmed dismisses it after a delete.
     */
    private AlertDialog detailDialog;
    /**
     * Holds the last reply returned by either submit task, assigned on the task's thread just
     * before returning it.
     */
    static JSONObject lastResponse;

    /**
     * Rebuilt by each showScheduleDetailDialog call so the date picker writes into that dialog's
     * date field.
     */
    DatePickerDialog.OnDateSetListener dateSetListener;

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_order);

        androidx.appcompat.widget.Toolbar myToolbar = findViewById(R.id.my_toolbar_two);
        setSupportActionBar(myToolbar);
        // The application object is cast to GlobalVariables, which must therefore be the
        // application class. Registering this activity as current is repeated in onResume.
        globalVars = (GlobalVariables) getApplicationContext();
        globalVars.setCurrentActivity(JadwalTrxActivity.this);

        settings = new setting(JadwalTrxActivity.this);
        myToolbar.setNavigationIcon(R.drawable.arrow_left);
        // The toolbar arrow goes to MainActivity with its reload flag set, the same as
        // onBackToMain.
        myToolbar.setNavigationOnClickListener(v -> onBackToMain(v));

        database = DatabaseHandler.getInstance(getApplicationContext());
        // These three values are read once here. The background tasks read idmem and pengirim
        // again from the database on their own threads.
        memberMap = database.getUserDetails();
        memberId = (String) memberMap.get("idmem");
        memberKey = (String) memberMap.get("kunci");
        userLevel = (String) memberMap.get("level");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        alertEnabled = prefs.getBoolean("pesanalertaktif", true);
        // Any touch on the root layout collapses an expanded bottom sheet and hides the keyboard.
        // The handler returns false, so the touch still reaches the views.
        findViewById(R.id.jadwallayout).setOnTouchListener((v, event) -> hideKeyboardOnTouch(v, event));

        orderHelper = new MenuNavigator(JadwalTrxActivity.this, memberMap, "1");
        menuItems = new ArrayList();
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.panel_layout));
        // The sheet can only be dragged while it is not expanded. Once open, it is closed by
        // panel_tutup, the back key or a touch on the root layout rather than by dragging.
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View view, float slideOffset) {
            }

            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setDraggable(false);
                    sheetExpanded = true;
                } else {
                    bottomSheet.setDraggable(true);
                    sheetExpanded = false;
                }
            }
        });
        findViewById(R.id.panel_tutup).setOnClickListener(v -> bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED));

        // Each shortcut block follows the same pattern. Glide loads its icon at 144 by 144 pixels,
        // its layout forwards clicks to the matching openShortcut method, and a MenuEntry with the
        // same code records the layout for the level filter below.
        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_transaksi).override(144, 144).into((ImageView) findViewById(R.id.ico1midtrx));
        LinearLayout menuLayout1 = findViewById(R.id.trxlay);
        menuLayout1.setOnClickListener(v -> openShortcut359684(v));
        menuItems.add(new MenuEntry("359684", "", findViewById(R.id.trxlay)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_proses).override(144, 144).into((ImageView) findViewById(R.id.ico12midtrx));
        LinearLayout menuLayout12 = findViewById(R.id.trxprolay);
        menuLayout12.setOnClickListener(v -> openShortcut359789(v));
        menuItems.add(new MenuEntry("359789", "", findViewById(R.id.trxprolay)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_jadwal_aktif).override(144, 144).into((ImageView) findViewById(R.id.ico2midtrx));
        LinearLayout menuLayout2 = findViewById(R.id.trxthirtyonelay);
        menuLayout2.setOnClickListener(v -> openShortcut359685(v));
        menuItems.add(new MenuEntry("359685", "", findViewById(R.id.trxthirtyonelay)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_kupon).override(144, 144).into((ImageView) findViewById(R.id.ico31midtrx));
        LinearLayout menuLayout315 = findViewById(R.id.trxthirtytwolay);
        menuLayout315.setOnClickListener(v -> openShortcut406418(v));
        menuItems.add(new MenuEntry("406418", "", findViewById(R.id.trxthirtytwolay)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_jadwal).override(144, 144).into((ImageView) findViewById(R.id.ico3midtrx));
        LinearLayout menuLayout3 = findViewById(R.id.trxsevenlay);
        menuLayout3.setOnClickListener(v -> openShortcut359686(v));
        menuItems.add(new MenuEntry("359686", "", findViewById(R.id.trxsevenlay)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_turun).override(144, 144).into((ImageView) findViewById(R.id.ico4midtrx));
        LinearLayout menuLayout4 = findViewById(R.id.trxninelay);
        menuLayout4.setOnClickListener(v -> openShortcut359688(v));
        menuItems.add(new MenuEntry("359688", "", findViewById(R.id.trxninelay)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_bayar_kupon).override(144, 144).into((ImageView) findViewById(R.id.ico6midtrx));
        LinearLayout menuLayout6 = findViewById(R.id.trxsixthreelay);
        menuLayout6.setOnClickListener(v -> openShortcut362588(v));
        menuItems.add(new MenuEntry("362588", "", findViewById(R.id.trxsixthreelay)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_book).override(144, 144).into((ImageView) findViewById(R.id.ico7midtrx));
        LinearLayout menuLayout7 = findViewById(R.id.trxtwalvtwolay);
        menuLayout7.setOnClickListener(v -> openShortcut422991(v));
        menuItems.add(new MenuEntry("422991", "", findViewById(R.id.trxtwalvtwolay)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_auto).override(144, 144).into((ImageView) findViewById(R.id.ico8midtrx));
        LinearLayout menuLayout8 = findViewById(R.id.trxninethlay);
        menuLayout8.setOnClickListener(v -> openShortcut368379(v));
        menuItems.add(new MenuEntry("368379", "", findViewById(R.id.trxninethlay)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_cari_lagu).override(144, 144).into((ImageView) findViewById(R.id.ico9midtrx));
        LinearLayout menuLayout9 = findViewById(R.id.trxtwentylay);
        menuLayout9.setOnClickListener(v -> openShortcut370282(v));
        menuItems.add(new MenuEntry("370282", "", findViewById(R.id.trxtwentylay)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_tabungan).override(144, 144).into((ImageView) findViewById(R.id.ico5midtrx));
        LinearLayout menuLayout5 = findViewById(R.id.trxeleventhlay);
        menuLayout5.setOnClickListener(v -> openShortcut359770(v));
        menuItems.add(new MenuEntry("359770", "", findViewById(R.id.trxeleventhlay)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_kredit).override(144, 144).into((ImageView) findViewById(R.id.ico5amidtrx));
        LinearLayout menuLayout5a = findViewById(R.id.trxtwelifthlay);
        menuLayout5a.setOnClickListener(v -> openShortcut359771(v));
        menuItems.add(new MenuEntry("359771", "", findViewById(R.id.trxtwelifthlay)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_rekeningku).override(144, 144).into((ImageView) findViewById(R.id.ico5bmidtrx));
        LinearLayout menuLayout5b = findViewById(R.id.trxthirteenthlay);
        menuLayout5b.setOnClickListener(v -> openShortcut359772(v));
        menuItems.add(new MenuEntry("359772", "", findViewById(R.id.trxthirteenthlay)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_tabungan_emas).override(144, 144).into((ImageView) findViewById(R.id.ico5cmidtrx));
        LinearLayout menuLayout5c = findViewById(R.id.trxfourteenthlay);
        menuLayout5c.setOnClickListener(v -> openShortcut359774(v));
        menuItems.add(new MenuEntry("359774", "", findViewById(R.id.trxfourteenthlay)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_kurs).override(144, 144).into((ImageView) findViewById(R.id.ico5fcmidtrx));
        LinearLayout menuLayout5fc = findViewById(R.id.trxfifteenthlay);
        menuLayout5fc.setOnClickListener(v -> openShortcut359777(v));
        menuItems.add(new MenuEntry("359777", "", findViewById(R.id.trxfifteenthlay)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_saldo).override(144, 144).into((ImageView) findViewById(R.id.ico5ehmidtrx));
        LinearLayout menuLayout5eh = findViewById(R.id.trxsixteenthlay);
        menuLayout5eh.setOnClickListener(v -> openShortcut359763(v));
        menuItems.add(new MenuEntry("359763", "", findViewById(R.id.trxsixteenthlay)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_transaksi_r).override(144, 144).into((ImageView) findViewById(R.id.ico5fmidtrx));
        LinearLayout menuLayout5f = findViewById(R.id.trxsevetheenthlay);
        menuLayout5f.setOnClickListener(v -> openShortcut359762(v));
        menuItems.add(new MenuEntry("359762", "", findViewById(R.id.trxsevetheenthlay)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_informasi_rekening).override(144, 144).into((ImageView) findViewById(R.id.ico5emidtrx));
        LinearLayout menuLayout5e = findViewById(R.id.trxeighteenthlay);
        menuLayout5e.setOnClickListener(v -> openShortcut359764(v));
        menuItems.add(new MenuEntry("359764", "", findViewById(R.id.trxeighteenthlay)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_cari_nama_bank).override(144, 144).into((ImageView) findViewById(R.id.ico10midtrx));
        LinearLayout menuLayout10 = findViewById(R.id.trxtwentyonelay);
        menuLayout10.setOnClickListener(v -> openShortcut370501(v));
        menuItems.add(new MenuEntry("370501", "", findViewById(R.id.trxtwentyonelay)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_order_listrik).override(144, 144).into((ImageView) findViewById(R.id.ico10imidtrx));
        LinearLayout menuLayout10i = findViewById(R.id.trxninelay12);
        menuLayout10i.setOnClickListener(v -> openShortcut359694(v));
        menuItems.add(new MenuEntry("359694", "", findViewById(R.id.trxninelay12)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_order_ewallet).override(144, 144).into((ImageView) findViewById(R.id.ico11midtrx));
        LinearLayout menuLayout11 = findViewById(R.id.trxninelay13);
        menuLayout11.setOnClickListener(v -> openShortcut359695(v));
        menuItems.add(new MenuEntry("359695", "", findViewById(R.id.trxninelay13)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_order_digital).override(144, 144).into((ImageView) findViewById(R.id.ico14midtrx));
        LinearLayout menuLayout14 = findViewById(R.id.trxthirtythreelay);
        menuLayout14.setOnClickListener(v -> openShortcut396431(v));
        menuItems.add(new MenuEntry("396431", "", findViewById(R.id.trxthirtythreelay)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_jadwal_selesai).override(144, 144).into((ImageView) findViewById(R.id.ico2jmidtrx));
        LinearLayout menuLayout2j = findViewById(R.id.trxthirtylay);
        menuLayout2j.setOnClickListener(v -> openShortcut359687(v));
        menuItems.add(new MenuEntry("359687", "", findViewById(R.id.trxthirtylay)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_penerimaan).override(144, 144).into((ImageView) findViewById(R.id.ico3kmidtrx));
        LinearLayout menuLayout3k = findViewById(R.id.trxthirtytwolay11);
        menuLayout3k.setOnClickListener(v -> openShortcut359689(v));
        menuItems.add(new MenuEntry("359689", "", findViewById(R.id.trxthirtytwolay11)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_dompet).override(144, 144).into((ImageView) findViewById(R.id.ico8lmidtrx));
        LinearLayout menuLayout8l = findViewById(R.id.trxthirtythreelay11);
        menuLayout8l.setOnClickListener(v -> openShortcut359690(v));
        menuItems.add(new MenuEntry("359690", "", findViewById(R.id.trxthirtythreelay11)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_top_up).override(144, 144).into((ImageView) findViewById(R.id.ico8mmidtrx));
        LinearLayout menuLayout8m = findViewById(R.id.trxthirtyfourlay);
        menuLayout8m.setOnClickListener(v -> openShortcut359691(v));
        menuItems.add(new MenuEntry("359691", "", findViewById(R.id.trxthirtyfourlay)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_cloud).override(144, 144).into((ImageView) findViewById(R.id.ico13midtrx));
        LinearLayout menuLayout13 = findViewById(R.id.trxthirtysixlay);
        menuLayout13.setOnClickListener(v -> openShortcut364262(v));
        menuItems.add(new MenuEntry("364262", "", findViewById(R.id.trxthirtysixlay)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_download).override(144, 144).into((ImageView) findViewById(R.id.ico15midtrx));
        LinearLayout menuLayout15 = findViewById(R.id.trxthirtyseventlay);
        menuLayout15.setOnClickListener(v -> openShortcut376018(v));
        menuItems.add(new MenuEntry("376018", "", findViewById(R.id.trxthirtyseventlay)));

        Glide.with(JadwalTrxActivity.this).load(R.drawable.icon_qrcode).override(144, 144).into((ImageView) findViewById(R.id.ico16midtrx));
        LinearLayout menuLayout16 = findViewById(R.id.trxthirtyeightlay);
        menuLayout16.setOnClickListener(v -> openShortcut394006(v));
        menuItems.add(new MenuEntry("394006", "", findViewById(R.id.trxthirtyeightlay)));

        // hide the menu entries that are not meant for this user level
        for (int iterMenu = 0; iterMenu < menuItems.size(); iterMenu++) {
            MenuEntry linMenu = (MenuEntry) menuItems.get(iterMenu);
            // The entry code and the level framed by pipes, such as "|2|" for level "2", are
            // handed to ServiceHelper.containsCode. A true result hides the layout; otherwise it
            // is shown again.
            boolean hiddenMenu = ServiceHelper.containsCode(linMenu.getCode(), "|" + userLevel + "|");
            View viewMenu = linMenu.getView();
            if (hiddenMenu) {
                viewMenu.setVisibility(View.GONE);
            } else {
                viewMenu.setVisibility(View.VISIBLE);
            }
        }

        items = new ArrayList();
        // The adapter is bound to this exact list object, so appended rows appear after
        // notifyDataSetChanged only while items still refers to it.
        listAdapter = new ScheduleAdapter(JadwalTrxActivity.this, items);
        // The order here fixes the frequency codes: selectFrequencyTab maps position 0 to "1",
        // position 1 to "2" and position 2 to "3".
        tabTitles.add(getApplicationContext().getString(R.string.menuhariini));
        tabTitles.add(getApplicationContext().getString(R.string.menumingguini));
        tabTitles.add(getApplicationContext().getString(R.string.bulanini));

        // Seven weekday labels. onItemSelected stores position + 1, so the first label is sent as
        // "1" and the last as "7".
        List<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add(getApplicationContext().getString(R.string.tswen));
        spinnerArray.add(getApplicationContext().getString(R.string.tswenone));
        spinnerArray.add(getApplicationContext().getString(R.string.tswentwo));
        spinnerArray.add(getApplicationContext().getString(R.string.tswentree));
        spinnerArray.add(getApplicationContext().getString(R.string.tswentree24));
        spinnerArray.add(getApplicationContext().getString(R.string.tswentsevensixone));
        spinnerArray.add(getApplicationContext().getString(R.string.ndayin));
        weekdayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
        weekdayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Days 1 to 28 only, and the padding spaces are for display alone. The chosen value comes
        // from the position, where index 0 becomes "1" and index 27 becomes "28", never from the
        // text.
        String[] dayMonth = new String[]{   "   1 ", "   2 ", "   3 ", "   4 ", "   5 ", "   6 ", "   7 ", "   8 ", "   9 ", "  10  ",
                "  11  ", "  12  ", "  13  ", "  14  ", "  15  ", "  16  ", "  17  ", "  18  ", "  19  ", "  20  ",
                "  21  ", "  22  ", "  23  ", "  24  ", "  25  ", "  26  ", "  27  ", "  28  " };
        dayOfMonthAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dayMonth);
        dayOfMonthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        // Fixed to Locale.US, so month abbreviations and digits do not change with the device
        // language. Both the dialog text and the values sent to the server use these patterns.
        dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.US);
        timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        dateTimeParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        pageIndex = 0;
        Intent intentOrd = getIntent();
        // The two getStringExtra calls are evaluated left to right, so equals is reached only when
        // the extra exists.
        if (intentOrd.getStringExtra("back") != null && intentOrd.getStringExtra("back").equals("main")) {
            backTarget = "main";
        }

        // A launch through the search action filters by destination; any other launch loads the
        // first page with no filter.
        if (!Intent.ACTION_SEARCH.equals(intentOrd.getAction())) {
            loadSchedules("0", "", "", "");
        } else {
            searchDestination(intentOrd.getStringExtra(SearchManager.QUERY));
        }


        // handleScheduleResponse delivers every successful list reply through this field, so it
        // has to point at this activity.
        callback = this;

        // Each expected extra defaults to an empty string when absent. Later code compares these
        // fields with equals, which would fail on null.
        if (intentOrd.hasExtra("id")) {
            productId = intentOrd.getStringExtra("id");
        } else {
            productId = "";
        }
        if (intentOrd.hasExtra("namaproduk")) {
            productName = intentOrd.getStringExtra("namaproduk");
        } else {
            productName = "";
        }
        if (intentOrd.hasExtra("namaprovider")) {
            providerName = intentOrd.getStringExtra("namaprovider");
        } else {
            providerName = "";
        }
        if (intentOrd.hasExtra("tujuan")) {
            destination = intentOrd.getStringExtra("tujuan");
        } else {
            destination = "";
        }
        if (intentOrd.hasExtra("qty")) {
            quantity = intentOrd.getStringExtra("qty");
        } else {
            quantity = "";
        }
        if (intentOrd.hasExtra("enduser")) {
            endUser = intentOrd.getStringExtra("enduser");
        } else {
            endUser = "";
        }
        if (intentOrd.hasExtra("descnotujuan")) {
            description = intentOrd.getStringExtra("descnotujuan");
        } else {
            description = "";
        }
        if (intentOrd.hasExtra("titleqty")) {
            quantityTitle = intentOrd.getStringExtra("titleqty");
        } else {
            quantityTitle = "";
        }
        if (intentOrd.hasExtra("titlenoenduser")) {
            endUserTitle = intentOrd.getStringExtra("titlenoenduser");
        } else {
            endUserTitle = "";
        }

        // With a non-empty "output" extra, the JSON array under its "0101" key is scanned. Every
        // element whose kode equals the id extra opens a new-schedule dialog built from that
        // element's bnama and nama. A malformed payload is logged and no dialog opens.
        if (intentOrd.hasExtra("output") && !intentOrd.getStringExtra("output").equals("")) {
            try {
                outputObject = new JSONObject(intentOrd.getStringExtra("output"));
                outputArray = outputObject.getJSONArray("0101");

                if (outputArray.length() > 0) {
                    for (int i = 0; i < outputArray.length(); i++) {
                        JSONObject elements = outputArray.getJSONObject(i);
                        if (productId.equals(elements.getString("kode"))) {
                            showScheduleDetailDialog("", elements.getString("kode"), elements.getString("bnama"), elements.getString("nama"), destination, quantity, endUser, description, quantityTitle, endUserTitle, "", "", "", "", "");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (intentOrd.hasExtra("id") && intentOrd.hasExtra("tujuan") && !intentOrd.getStringExtra("id").equals("") && !intentOrd.getStringExtra("tujuan").equals("")) {
            showScheduleDetailDialog("", productId, providerName, productName, destination, quantity, endUser, description, quantityTitle, endUserTitle, "", "", "", "", "");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_order, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // Integer.MAX_VALUE lets the expanded search field take the whole toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(ContextCompat.getColor(JadwalTrxActivity.this, R.color.searchhint));
        searchEditText.setTextColor(ContextCompat.getColor(JadwalTrxActivity.this, R.color.searchhint));


        // With the searchable info set, a submitted query is sent back to this activity as a
        // search intent. onCreate then routes its query to searchDestination.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.cari));

        // Both callbacks return false, so SearchView keeps its default handling and a submit still
        // starts the search intent.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // One listener serves both spinners and tells them apart by view id. Each pick recolours
        // the shown item and stores the 1-based value, for example position 2 on the weekday
        // spinner stores "3".
        Spinner spinner = (Spinner) parent;
        if (spinner.getId() == R.id.spin_day_of_week) {
            ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.spinnertext));
            weekdayValue = String.valueOf(position + 1);
        } else if (spinner.getId() == R.id.spin_day_of_month) {
            ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.spinnertext));
            dayOfMonth = String.valueOf(position + 1);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Refresh always reloads page "0" with no filter, dropping any search filter that
                // was active.
                loadSchedules("0", "", "", "");
                return true;
            case R.id.filter_opt:
                // The filter item opens the bottom sheet of shortcuts.
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only collapses an open bottom sheet; navigation happens on the next
        // one.
        if (sheetExpanded) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            if (backTarget.equals("main")) {
                // MainActivity is flagged to reload before it is started, as in onBackToMain.
                MainActivity.reloadState.update(true);
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (receiver != null) {
            // Unregistering here stops pushed alerts while the activity is not in front. Nulling
            // the field keeps onStop from unregistering again.
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current activity is registered again on each return to the foreground, since another
        // activity may have replaced it meanwhile.
        globalVars.setCurrentActivity(JadwalTrxActivity.this);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                String actU = intent.getAction();
                // The receiver reacts only to the package-scoped ".updsts" action with act
                // "alert". It needs both the judul and pesan extras, and it does nothing when
                // alerts are turned off.
                if (actU.equals(getPackageName() + ".updsts")) {
                    String typemsg = intent.getStringExtra("act");
                    if (typemsg.equals("alert")) {

                        if (intent.getStringExtra("judul") != null && intent.getStringExtra("pesan") != null) {
                            if (alertEnabled) {
                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                // Notification id 0 is cancelled, so the alert is not left in the
                                // status bar while the same message is shown in a dialog.
                                notificationManager.cancel(0);
                                String receivedStatus = intent.getStringExtra("pesan");

                                // A success dialog with a detail button needs three things. The
                                // idtrx extra must be numeric and not "0", and the lower-cased
                                // message must contain "sukses", "berhasil" or "success". For
                                // example, idtrx "123" with "Transaksi SUKSES" qualifies.
                                if (intent.getStringExtra("idtrx") != null && StringHelper.isNumeric(intent.getStringExtra("idtrx")) && !intent.getStringExtra("idtrx").equals("0") && (receivedStatus.toLowerCase().contains("sukses") || receivedStatus.toLowerCase().contains("berhasil") || receivedStatus.toLowerCase().contains("success"))) {
                                    new AlertDialog.Builder(JadwalTrxActivity.this)
                                            .setTitle(intent.getStringExtra("judul"))
                                            .setMessage(receivedStatus)
                                            .setPositiveButton("OK", (dialog, which) -> dialog.cancel())
                                            .setNegativeButton(JadwalTrxActivity.this.getApplicationContext().getString(R.string.lihatdetail), (dialog, which) -> {
                                                // The transaction id goes to StrukTransaksi under
                                                // the key kodedata.
                                                Intent detailIntent = new Intent(JadwalTrxActivity.this.getApplicationContext(), StrukTransaksi.class);
                                                detailIntent.putExtra("kodedata", intent.getStringExtra("idtrx"));
                                                JadwalTrxActivity.this.startActivity(detailIntent);
                                                dialog.cancel();
                                            })
                                            .show();
                                } else {
                                    // A non-empty gbc extra switches to the custom prompt dialog
                                    // with an image. Otherwise a plain OK dialog shows the title
                                    // and message.
                                    if (intent.getStringExtra("gbc") != null && !intent.getStringExtra("gbc").equals("")) {
                                        String tempImageBroadcast = "";

                                        if (intent.getStringExtra("gbc") != null) {
                                            tempImageBroadcast = intent.getStringExtra("gbc");
                                        }

                                        String tempLinkBroadcast = "";
                                        if (intent.getStringExtra("lbc") != null) {
                                            tempLinkBroadcast = intent.getStringExtra("lbc");
                                        }

                                        String tempTitleBroadcast = "";
                                        if (intent.getStringExtra("tb1") != null) {
                                            tempTitleBroadcast = intent.getStringExtra("tb1");
                                        }

                                        String tempBtnCloseBroadcast = "";
                                        if (intent.getStringExtra("tb2") != null) {
                                            tempBtnCloseBroadcast = intent.getStringExtra("tb2");
                                        }


                                        // trgbc defaults to "2". Only "1" opens links inside
                                        // WebViewActivity; any other value hands the link to the
                                        // system with ACTION_VIEW.
                                        String tempTernaBroadcast = "2";
                                        if (intent.getStringExtra("trgbc") != null) {
                                            tempTernaBroadcast = intent.getStringExtra("trgbc");
                                        }

                                        Dialog promptDialog = new Dialog(JadwalTrxActivity.this);
                                        promptDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        promptDialog.setContentView(R.layout.dialog_prompt);
                                        promptDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        // The prompt cannot be dismissed by back or an outside
                                        // tap, so button2 is the way to close it.
                                        promptDialog.setCancelable(false);

                                        Button button1 = promptDialog.findViewById(R.id.button1);
                                        Button button2 = promptDialog.findViewById(R.id.button2);
                                        ImageView image = promptDialog.findViewById(R.id.promptimg);
                                        TextView titles = promptDialog.findViewById(R.id.titles);
                                        TextView text = promptDialog.findViewById(R.id.text);
                                        titles.setText(intent.getStringExtra("judul"));
                                        text.setText(receivedStatus);

                                        image.setScaleType(ImageView.ScaleType.FIT_XY);
                                        Glide.with(JadwalTrxActivity.this).load(tempImageBroadcast).into(image);

                                        // The image opens the link only when lbc is non-empty.
                                        // Without a link, tapping the image does nothing.
                                        if (!tempLinkBroadcast.equals("")) {
                                            String finalTernaBroadcast = tempTernaBroadcast;
                                            String finalLinkBroadcast = tempLinkBroadcast;
                                            image.setOnClickListener(v -> {
                                                Intent intentBc;
                                                if (finalTernaBroadcast.equals("1")) {
                                                    intentBc = new Intent(getApplicationContext(), WebViewActivity.class);
                                                    intentBc.putExtra("target", finalLinkBroadcast);
                                                } else {
                                                    intentBc = new Intent(Intent.ACTION_VIEW);
                                                    intentBc.setData(Uri.parse(finalLinkBroadcast));
                                                }
                                                startActivity(intentBc);
                                            });
                                        }

                                        // button1 appears only when both its label tb1 and the
                                        // link are present. Either one missing hides it.
                                        if (tempTitleBroadcast.equals("") || tempLinkBroadcast.equals("")) {
                                            button1.setVisibility(View.GONE);
                                        } else {
                                            button1.setText(tempTitleBroadcast);
                                            button1.setVisibility(View.VISIBLE);
                                            String finalTernaBroadcast = tempTernaBroadcast;
                                            String finalLinkBroadcast = tempLinkBroadcast;
                                            button1.setOnClickListener(v -> {
                                                Intent intentBc;
                                                if (finalTernaBroadcast.equals("1")) {
                                                    intentBc = new Intent(getApplicationContext(), WebViewActivity.class);
                                                    intentBc.putExtra("target", finalLinkBroadcast);
                                                } else {
                                                    intentBc = new Intent(Intent.ACTION_VIEW);
                                                    intentBc.setData(Uri.parse(finalLinkBroadcast));
                                                }
                                                startActivity(intentBc);
                                            });
                                        }

                                        // An empty tb2 keeps the close button's label from the
                                        // layout.
                                        if (!tempBtnCloseBroadcast.equals("")) {
                                            button2.setText(tempBtnCloseBroadcast);
                                        }

                                        button2.setOnClickListener(v -> promptDialog.cancel());

                                        promptDialog.show();

                                    } else {
                                        new AlertDialog.Builder(JadwalTrxActivity.this)
                                                .setTitle(intent.getStringExtra("judul"))
                                                .setMessage(receivedStatus)
                                                .setPositiveButton("OK", (dialog, which) -> dialog.cancel())
                                                .show();
                                    }
                                }

                            }
                        }
                    }
                }
            }
        };

        try {
            // From API level O on, the flags overload is used with RECEIVER_NOT_EXPORTED. Older
            // versions use the two-argument call. A registration failure is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(receiver, new IntentFilter(getPackageName() + ".updsts"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, new IntentFilter(getPackageName() + ".updsts"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop repeats the onPause clean-up; the null check makes it a no-op when onPause
        // already ran.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * The four values are stored by position. Index 0 is the page, sent as vPage, and indexes 1 to
     * 3 become argOne, argTwo and argThree. For example, searchDestination("abc") sends page "0"
     * with argOne "tujuan=abc".
     */
    public void loadSchedules(String actionValue, String statusValue, String queryValue, String categoryValue) {
        ArrayList params = new ArrayList();
        params.add(actionValue);
        params.add(statusValue);
        params.add(queryValue);
        params.add(categoryValue);
        requestSchedules(params);
    }

    private void requestSchedules(ArrayList params) {
        // A non-cancelable progress dialog is shown before the task starts. The same dialog is
        // passed to handleScheduleResponse so the branch that shows the result can dismiss it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(JadwalTrxActivity.this);
        alertDialogBuilder.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(JadwalTrxActivity.this);
        @SuppressLint("InflateParams")
        View layoutDialog = inflater.inflate(R.layout.progress_dialog, null);
        alertDialogBuilder.setView(layoutDialog);
        AlertDialog waitModal = alertDialogBuilder.create();
        runOnUiThread(() -> showWaitDialog(waitModal));
        AsyncRunner asyncOtoReport = new AsyncRunner();
        // ScheduleLoadTask runs through AsyncRunner and returns the raw JSON reply.
        // handleScheduleResponse posts its dialog work through runOnUiThread.
        asyncOtoReport.executeAsync(new JadwalTrxActivity.ScheduleLoadTask(params), result -> handleScheduleResponse(waitModal, (JSONObject) result));
    }

    /**
     * Sends the schedule form. SubmitTrxTask reads productId, bookingMode, startDate, timeText and
     * the other form fields when it runs, so they must be set before this call.
     */
    private void confirmSchedule() {
        AlertDialog.Builder builderBox = new AlertDialog.Builder(JadwalTrxActivity.this);
        builderBox.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(JadwalTrxActivity.this);
        @SuppressLint("InflateParams")
        View layoutView = inflater.inflate(R.layout.progress_dialog, null);
        builderBox.setView(layoutView);
        AlertDialog busyModal = builderBox.create();
        runOnUiThread(() -> showBusyDialog(busyModal));
        AsyncRunner asyncOtoReport = new AsyncRunner();
        asyncOtoReport.executeAsync(new JadwalTrxActivity.SubmitTrxTask(), result -> processResponse(busyModal, (JSONObject) result));
    }

    /**
     * Sends a single action such as "A", "N" or "D" for one schedule id. The action is passed on
     * to processResponseWithId, which uses it to decide whether the detail dialog is closed after
     * success.
     */
    private void submitAction(String actionType, String itemId) {
        AlertDialog.Builder builderBox = new AlertDialog.Builder(JadwalTrxActivity.this);
        builderBox.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(JadwalTrxActivity.this);
        @SuppressLint("InflateParams")
        View layoutView = inflater.inflate(R.layout.progress_dialog, null);
        builderBox.setView(layoutView);
        AlertDialog progressModal = builderBox.create();
        runOnUiThread(() -> showProgressDialog(progressModal));
        AsyncRunner asyncOtoReport = new AsyncRunner();
        asyncOtoReport.executeAsync(new JadwalTrxActivity.SubmitActionTask(actionType, itemId), result -> processResponseWithId(progressModal, actionType, (JSONObject) result));
    }

    @Override
    @SuppressWarnings({"ConstantConditions", "deprecation"})
    public void onListResponse(JSONObject objOT, String trxcat, String trxqry, String trxsts) {

        // dataTrxOrd stays 0 when parsing fails, which keeps the showmore row from being added
        // below.
        int dataTrxOrd = 0, jsLenTrxOrd;


        try {

            ServiceHelper svcHelper = new ServiceHelper();
            // The "0101" entry is read as text and handed to ServiceHelper.isValidJson before its
            // array is used.
            String svcStat = objOT.getString("0101");

            boolean svcStatus = svcHelper.isValidJson(svcStat);

            // If ServiceHelper.isValidJson rejects "0101", or "1001" is zero or less, the list is
            // emptied and servicetrxerrorord is shown in horsl2. totalPages goes back to 0, so the
            // empty list is attached and no showmore row is added.
            if (!svcStatus || objOT.getInt("1001") <= 0) {
                totalPages = 0;
                items = new ArrayList<>();
                listAdapter = new ScheduleAdapter(JadwalTrxActivity.this, items);
                TextView txtvsl = findViewById(R.id.horsl2);
                txtvsl.setText(getString(R.string.servicetrxerrorord));
            } else {
                // "0111" is shown as the status line, "1001" is the count compared with totalPages
                // for the showmore row, and "0110" becomes totalPages.
                String servcLine = objOT.getString("0111");
                dataTrxOrd = objOT.getInt("1001");
                totalPages = objOT.getInt("0110");

                TextView txtvslOk = findViewById(R.id.horsl2);
                txtvslOk.setText(servcLine);

                // on the first pages the list starts over, later pages are appended
                if (totalPages <= 20) {
                    // For example, with "0110" equal to 20 the rows are rebuilt into a new list
                    // and adapter. With 40 they are appended to the current items, and the adapter
                    // already attached to the list view stays in use.
                    pageIndex = 0;
                    items = new ArrayList<>();
                    listAdapter = new ScheduleAdapter(JadwalTrxActivity.this, items);
                }

                JSONArray arrLy = objOT.getJSONArray("0101");
                jsLenTrxOrd = arrLy.length();
                if (jsLenTrxOrd > 0) {
                    for (int i = 0; i < jsLenTrxOrd; i++) {
                        JSONObject rowOrd = arrLy.getJSONObject(i);

                        // Each row copies fixed keys from the reply, and infotujuan fills both
                        // keterangan and pesancp. A missing key throws JSONException, which ends
                        // the loop with the rows added so far kept.
                        HashMap map = new HashMap();
                        map.put("iddata", rowOrd.getString("id"));
                        map.put("kodereseller", rowOrd.getString("kode_reseller"));
                        map.put("keterangan", rowOrd.getString("infotujuan"));
                        map.put("pesancp", rowOrd.getString("infotujuan"));
                        map.put("jenisjadwal", rowOrd.getString("jenistxt"));
                        map.put("waktujadwal", rowOrd.getString("infowaktu"));
                        map.put("jenis", rowOrd.getString("jenis"));
                        map.put("frekuensi", rowOrd.getString("frekuensi"));
                        map.put("tanggal", rowOrd.getString("tanggal"));
                        map.put("tgl", rowOrd.getString("tgl"));
                        map.put("hari", rowOrd.getString("hari"));
                        map.put("status", rowOrd.getString("status"));

                        map.put("kodeproduk", rowOrd.getString("kodeproduk"));
                        map.put("tujuan", rowOrd.getString("tujuan"));
                        map.put("qty", rowOrd.getString("qty"));
                        map.put("enduser", rowOrd.getString("enduser"));
                        map.put("namaproduk", rowOrd.getString("namaproduk"));
                        map.put("namaprovider", rowOrd.getString("namaprovider"));
                        map.put("descnotujuan", rowOrd.getString("descnotujuan"));
                        map.put("textnoenduser", rowOrd.getString("textnoenduser"));
                        map.put("textqty", rowOrd.getString("textqty"));

                        items.add(map);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The list view is looked up on every reply, since the listeners below are set again each
        // time.
        listView = findViewById(R.id.listTrxOrd);

        // The showmore row is added only while more entries remain. For example, "0110" = 20 and
        // "1001" = 45 add it, and tapping it asks for page "20". Once "0110" reaches 45 or more,
        // no row is added.
        if (totalPages > 0 && totalPages < dataTrxOrd) {
            HashMap map = new HashMap();
            // iddata "showmore" is the marker onScheduleItemClick checks. Every other key is an
            // empty string, so code that reads row keys finds a value on this row too.
            map.put("iddata", "showmore");
            map.put("kodereseller", "");
            map.put("keterangan", "");
            map.put("keterangan2", "");
            map.put("pesancp", "");
            map.put("jenisjadwal", getString(R.string.tsload));
            map.put("waktujadwal", "");
            map.put("jenis", "");
            map.put("frekuensi", "");
            map.put("tanggal", "");
            map.put("tgl", "");
            map.put("hari", "");

            map.put("status", "");
            map.put("kodeproduk", "");
            map.put("tujuan", "");
            map.put("qty", "");
            map.put("enduser", "");
            map.put("namaproduk", "");
            map.put("namaprovider", "");
            map.put("descnotujuan", "");
            map.put("textnoenduser", "");
            map.put("textqty", "");

            items.add(map);
        }

        listAdapter.notifyDataSetChanged();

        // A long press copies the row's ids text instead of opening the popup.
        listView.setOnItemLongClickListener((parentAdapterView, object, position, id) -> onScheduleLongClick(parentAdapterView, object, position, id));

        // The lambda captures the filter values of this reply, so loading more from the showmore
        // row repeats the same filter.
        listView.setOnItemClickListener((parent, object, position, id) -> onScheduleItemClick(trxcat, trxqry, trxsts, parent, object, position, id));

        // A new adapter is attached only when the list was rebuilt. Appended pages reuse the
        // attached adapter, and notifyDataSetChanged above refreshes it.
        if (totalPages <= 20) {
            listView.setAdapter(listAdapter);
        }
    }

    private void handleScheduleResponse(AlertDialog filterTrxOv, JSONObject result) {
        CryptoHelper crypto = new CryptoHelper();
        try {
            // A reply with both "0001" and "saldo" counts as success. The user's stored level,
            // balance, commission, points, name and flashnews are updated before the list is
            // filled.
            if (result != null && !result.isNull("0001") && !result.isNull("saldo")) {
                database = DatabaseHandler.getInstance(getApplicationContext());

                database.updateRecord("user", buildUserUpdate(result), "1");
                runOnUiThread(() -> {
                    filterTrxOv.dismiss();
                    // argOne to argThree were written by ScheduleLoadTask before it returned, so
                    // the filter used for this reply goes along with it.
                    callback.onListResponse(result, argOne, argTwo, argThree);
                });
            } else {
                // A reply carrying "0101", "0102" and "0103" but not the success keys shows a
                // title, message and button text, each decrypted with an empty key. The button
                // opens this app's store listing.
                if (result != null && !result.isNull("0101") && !result.isNull("0102") && !result.isNull("0103")) {
                    final String title = new String(crypto.decrypt(result.getString("0101"), ""));
                    final String message = new String(crypto.decrypt(result.getString("0102"), ""));
                    final String buttonText = new String(crypto.decrypt(result.getString("0103"), ""));
                    runOnUiThread(() -> {
                        filterTrxOv.dismiss();

                        new AlertDialog.Builder(JadwalTrxActivity.this)
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton(buttonText, (dialog, which) -> {
                                    dialog.cancel();
                                    String package_name = getPackageName();
                                    try {
                                        // The market: link is tried first, and when no activity
                                        // can handle it the store web page is opened instead.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
                                    }
                                }).show();
                    });
                } else {
                    // Code "04" with a title and message shows a dialog whose button restarts
                    // MainActivity with logout=true. Any other code shows the decrypted "0101"
                    // text as an error.
                    if (result != null && !result.isNull("0001") && !result.isNull("0101") && !result.isNull("0102")) {
                        if (result.getString("0001").equals("04")) {
                            final String title = new String(crypto.decrypt(result.getString("0101"), ""));
                            final String message = new String(crypto.decrypt(result.getString("0102"), ""));
                            runOnUiThread(() -> {
                                filterTrxOv.dismiss();
                                new AlertDialog.Builder(JadwalTrxActivity.this)
                                        .setTitle(title)
                                        .setMessage(message)
                                        .setPositiveButton(R.string.iconviewclose, (dialog, which) -> {
                                            dialog.cancel();
                                            Intent splashIntent = new Intent(getApplicationContext(), MainActivity.class);
                                            splashIntent.putExtra("logout", true);
                                            startActivity(splashIntent);
                                        })
                                        .show();
                            });
                        } else {
                            final String received = new String(crypto.decrypt(result.getString("0101"), ""));
                            runOnUiThread(() -> showErrorDialog(filterTrxOv, received));
                        }
                    } else {
                        // A null reply, or one matching none of the shapes above, shows a generic
                        // error whose button reloads MainActivity.
                        runOnUiThread(() -> {
                            filterTrxOv.dismiss();
                            new AlertDialog.Builder(JadwalTrxActivity.this)
                                    .setTitle(R.string.arrgh)
                                    .setMessage(R.string.svcdrptotercl)
                                    .setPositiveButton(R.string.reload, (dialog, which) -> {
                                        dialog.cancel();
                                        MainActivity.reloadState.update(true);
                                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                    })
                                    .show();
                        });
                    }
                }
            }
        } catch (JSONException el) {
            el.printStackTrace();
        } catch (Exception el) {
            el.printStackTrace();
        }
    }

    /**
     * Runs on AsyncRunner's thread and builds the list request. The member id, registration id,
     * filters and cell data are all read at call time.
     */
    private class ScheduleLoadTask implements Callable {

        private ArrayList params;

        public ScheduleLoadTask(ArrayList params) {
            this.params = params;
        }

        @Override
        public JSONObject call() {

            // The member id is read from the database again on this thread rather than taken from
            // memberMap.
            database = DatabaseHandler.getInstance(getApplicationContext());
            String memId = database.getUserDetails().get("idmem").toString();

            ServiceHelper svcHelper = new ServiceHelper();
            SharedPreferences prefId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // regID comes from default preferences and is null when it was never stored.
            String retrievedId = prefId.getString("regID", null);
            // These activity fields are shared with the UI thread, where handleScheduleResponse
            // reads them after this call has returned.
            argOne = (String) params.get(1);
            argTwo = (String) params.get(2);
            argThree = (String) params.get(3);

            // Cell id and area code stay 0, and the operator codes stay empty, when permissions,
            // phone type or cell location are missing.
            int getCID = 0;
            int getLAC = 0;
            String getMNC = "";
            String getMCC = "";

            TelephonyManager telephonyManager;

            // cell data is only read on GSM phones with both permissions granted
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {

                    String networkOperator = telephonyManager.getNetworkOperator();

                    if (networkOperator != null && !networkOperator.equals("")) {
                        GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
                        if (location != null) {
                            getCID = location.getCid();
                            // The area code is masked to 16 bits, so an unknown value of -1 is
                            // sent as 65535.
                            getLAC = location.getLac() & 0xffff;
                            if (networkOperator.length() >= 3) {
                                // The operator string splits after three characters. For example,
                                // "12345" gives MCC "123" and MNC "45". Shorter strings leave both
                                // empty.
                                getMCC = networkOperator.substring(0, 3);
                                getMNC = networkOperator.substring(3);
                            }
                        }
                    }
                }
            }

            String vCell = Integer.toString(getCID);
            String vLac = Integer.toString(getLAC);
            String vPage = (String) params.get(0);

            // "jdwl" is passed with the page from params index 0, the three filters and the cell
            // values; the JSON that comes back goes to handleScheduleResponse.
            return svcHelper.fetchList(memId, retrievedId, "jdwl", vPage, argOne, argTwo, argThree, vCell, vLac, getMCC, getMNC);
        }
    }

    /**
     * Builds and sends the request for a single action on one schedule. It is used by submitAction
     * for "A", "N" and "D".
     */
    private class SubmitActionTask implements Callable {

        private String action;
        private String itemId;

        public SubmitActionTask(String action, String itemId) {
            this.action = action;
            this.itemId = itemId;
        }

        @Override
        public JSONObject call() {

            RequestSender requestSender = new RequestSender();

            database = DatabaseHandler.getInstance(getApplicationContext());
            HashMap map = database.getUserDetails();
            // pengirim is read along with idmem, and toString requires both keys to be present in
            // the stored user details.
            String memId = map.get("idmem").toString();
            String sender = map.get("pengirim").toString();

            SharedPreferences prefId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String retrievedId = prefId.getString("regID", null);

            int getCID = 0;
            int getLAC = 0;
            String getMNC = "";
            String getMCC = "";


            TelephonyManager telephonyManager;

            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {

                    String networkOperator = telephonyManager.getNetworkOperator();

                    if (networkOperator != null && !networkOperator.equals("")) {
                        GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
                        if (location != null) {
                            getCID = location.getCid();
                            getLAC = location.getLac() & 0xffff;
                            if (networkOperator.length() >= 3) {
                                getMCC = networkOperator.substring(0, 3);
                                getMNC = networkOperator.substring(3);
                            }
                        }
                    }
                }
            }

            String vValueCell = Integer.toString(getCID);
            String vValueLac = Integer.toString(getLAC);
            String vValueMCC = getMCC;
            String vValueMNC = getMNC;
            HashMap paramMap = new HashMap();
            CryptoHelper crypto = new CryptoHelper();
            // Each value starts empty. If any encryption throws, the later values keep their empty
            // or plain defaults and the request is still sent.
            String vMemId = "", vMemKey = "", vRegId = "", vItemId = "", vAction = "";

            // values that fail to encrypt are sent empty
            try {
                vMemId = CryptoHelper.encodeBytes(crypto.encrypt(memId, ""));
                // The member id is encrypted twice: once with an empty key for 1001, and once with
                // memberKey for 1011.
                vMemKey = CryptoHelper.encodeBytes(crypto.encrypt(memId, memberKey));
                vRegId = CryptoHelper.encodeBytes(crypto.encrypt(retrievedId, ""));

                // An empty sender is left unchanged and sent as it is.
                if (sender != null && !sender.equals("")) {
                    sender = CryptoHelper.encodeBytes(crypto.encrypt(sender, memberKey));
                }

                if (itemId != null && !itemId.equals("")) {
                    vItemId = CryptoHelper.encodeBytes(crypto.encrypt(itemId, memberKey));
                } else {
                    vItemId = "";
                }

                if (action != null && !action.equals("")) {
                    vAction = CryptoHelper.encodeBytes(crypto.encrypt(action, memberKey));
                } else {
                    vAction = "";
                }

                // vValueCell and vValueLac come from Integer.toString, so they are never empty and
                // are encrypted even when they are "0". MCC and MNC are empty when no cell data
                // was read, and are then sent empty.
                if (vValueCell != null && !vValueCell.equals("")) {
                    vValueCell = CryptoHelper.encodeBytes(crypto.encrypt(vValueCell, ""));
                }

                if (vValueLac != null && !vValueLac.equals("")) {
                    vValueLac = CryptoHelper.encodeBytes(crypto.encrypt(vValueLac, ""));
                }

                if (vValueMCC != null && !vValueMCC.equals("")) {
                    vValueMCC = CryptoHelper.encodeBytes(crypto.encrypt(vValueMCC, ""));
                }

                if (vValueMNC != null && !vValueMNC.equals("")) {
                    vValueMNC = CryptoHelper.encodeBytes(crypto.encrypt(vValueMNC, ""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The action goes under 0101 and the schedule id under k001. D0001 and V1001 to V1003
            // carry fixed values, and K0101, N0101 and N0111 come from the setting class
            // constants.
            paramMap.put("D0001", "1001s");
            paramMap.put("1001", vMemId);
            paramMap.put("1011", vMemKey);
            paramMap.put("1110", sender);
            paramMap.put("0101", vAction);
            paramMap.put("k001", vItemId);
            paramMap.put("1111", vRegId);
            paramMap.put("2020", vValueCell);
            paramMap.put("2121", vValueLac);
            paramMap.put("2222", vValueMCC);
            paramMap.put("1212", vValueMNC);
            paramMap.put("K0101", setting.clientKey);
            paramMap.put("N0101", setting.clientName);
            paramMap.put("N0111", setting.clientCode);
            paramMap.put("V1001", "10");
            paramMap.put("V1002", "16");
            paramMap.put("V1003", "1");

            // The reply is also kept in the static lastResponse before it is returned to
            // AsyncRunner.
            return lastResponse = requestSender.send(setting.apiUrl, paramMap);
        }

    }


    /**
     * Builds the save request for the schedule dialog. Every form value is read from activity
     * fields when call runs, so they reflect the dialog at the moment of confirmation.
     */
    private class SubmitTrxTask implements Callable {

        @Override
        public JSONObject call() {

            RequestSender requestSender = new RequestSender();
            database = DatabaseHandler.getInstance(getApplicationContext());

            HashMap map = database.getUserDetails();
            String memId = map.get("idmem").toString();
            String sender = map.get("pengirim").toString();

            SharedPreferences prefId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String retrievedId = prefId.getString("regID", null);

            int getCID = 0;
            int getLAC = 0;
            String getMNC = "";
            String getMCC = "";

            TelephonyManager telephonyManager;

            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {

                    String networkOperator = telephonyManager.getNetworkOperator();

                    if (networkOperator != null && !networkOperator.equals("")) {
                        GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
                        if (location != null) {
                            getCID = location.getCid();
                            getLAC = location.getLac() & 0xffff;
                            if (networkOperator.length() >= 3) {
                                getMCC = networkOperator.substring(0, 3);
                                getMNC = networkOperator.substring(3);
                            }
                        }
                    }
                }
            }

            String vValueCell = Integer.toString(getCID);
            String vValueLac = Integer.toString(getLAC);
            String vValueMCC = getMCC;
            String vValueMNC = getMNC;
            HashMap paramMap = new HashMap();
            CryptoHelper crypto = new CryptoHelper();
            // All encrypted values default to empty, so a field that is empty or fails to encrypt
            // is sent as an empty string.
            String vMemId = "", vMemKey = "", vRegId = "", vSelected = "", vProd = "", vDest = "", vEndUser = "", vQty = "";
            String vDesc = "", vEndUserTitle = "", vQtyTitle = "", vStartDate = "", vFrequency = "", vTime = "", vWeekday = "", vMonthDay = "";

            // values that fail to encrypt are sent empty
            try {
                vMemId = CryptoHelper.encodeBytes(crypto.encrypt(memId, ""));
                vMemKey = CryptoHelper.encodeBytes(crypto.encrypt(memId, memberKey));
                vRegId = CryptoHelper.encodeBytes(crypto.encrypt(retrievedId, ""));

                if (sender != null && !sender.equals("")) {
                    sender = CryptoHelper.encodeBytes(crypto.encrypt(sender, memberKey));
                }

                // selectedId is empty for a new schedule, so k001 goes out empty, and an edit
                // sends the listed row's id.
                if (selectedId == null || selectedId.equals("")) {
                    vSelected = "";
                } else {
                    vSelected = CryptoHelper.encodeBytes(crypto.encrypt(selectedId, memberKey));
                }

                if (productId == null || productId.equals("")) {
                    vProd = "";
                } else {
                    vProd = CryptoHelper.encodeBytes(crypto.encrypt(productId, memberKey));
                }

                if (destination == null || destination.equals("")) {
                    vDest = "";
                } else {
                    vDest = CryptoHelper.encodeBytes(crypto.encrypt(destination, memberKey));
                }

                if (endUser == null || endUser.equals("")) {
                    vEndUser = "";
                } else {
                    vEndUser = CryptoHelper.encodeBytes(crypto.encrypt(endUser, memberKey));
                }

                if (quantity == null || quantity.equals("")) {
                    vQty = "";
                } else {
                    vQty = CryptoHelper.encodeBytes(crypto.encrypt(quantity, memberKey));
                }

                if (description == null || description.equals("")) {
                    vDesc = "";
                } else {
                    vDesc = CryptoHelper.encodeBytes(crypto.encrypt(description, memberKey));
                }

                if (endUserTitle == null || endUserTitle.equals("")) {
                    vEndUserTitle = "";
                } else {
                    vEndUserTitle = CryptoHelper.encodeBytes(crypto.encrypt(endUserTitle, memberKey));
                }

                if (quantityTitle == null || quantityTitle.equals("")) {
                    vQtyTitle = "";
                } else {
                    vQtyTitle = CryptoHelper.encodeBytes(crypto.encrypt(quantityTitle, memberKey));
                }

                // startDate is text such as "5 Mar 2025" in dateFormat's pattern, and timeText is
                // "H:m" text without zero padding. Both are encrypted as they stand.
                if (startDate == null || startDate.equals("")) {
                    vStartDate = "";
                } else {
                    vStartDate = CryptoHelper.encodeBytes(crypto.encrypt(startDate, memberKey));
                }

                if (frequency == null || frequency.equals("")) {
                    vFrequency = "";
                } else {
                    vFrequency = CryptoHelper.encodeBytes(crypto.encrypt(frequency, memberKey));
                }

                if (timeText == null || timeText.equals("")) {
                    vTime = "";
                } else {
                    vTime = CryptoHelper.encodeBytes(crypto.encrypt(timeText, memberKey));
                }

                // weekdayValue and dayOfMonth are always set by the dialog, so both are sent even
                // when the chosen mode does not use them.
                if (weekdayValue == null || weekdayValue.equals("")) {
                    vWeekday = "";
                } else {
                    vWeekday = CryptoHelper.encodeBytes(crypto.encrypt(weekdayValue, memberKey));
                }

                if (dayOfMonth == null || dayOfMonth.equals("")) {
                    vMonthDay = "";
                } else {
                    vMonthDay = CryptoHelper.encodeBytes(crypto.encrypt(dayOfMonth, memberKey));
                }

                if (vValueCell != null && !vValueCell.equals("")) {
                    vValueCell = CryptoHelper.encodeBytes(crypto.encrypt(vValueCell, ""));
                }
                if (vValueLac != null && !vValueLac.equals("")) {
                    vValueLac = CryptoHelper.encodeBytes(crypto.encrypt(vValueLac, ""));
                }
                if (vValueMCC != null && !vValueMCC.equals("")) {
                    vValueMCC = CryptoHelper.encodeBytes(crypto.encrypt(vValueMCC, ""));
                }
                if (vValueMNC != null && !vValueMNC.equals("")) {
                    vValueMNC = CryptoHelper.encodeBytes(crypto.encrypt(vValueMNC, ""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            paramMap.put("D0001", "1001j");
            paramMap.put("1001", vMemId);
            paramMap.put("1011", vMemKey);
            paramMap.put("1110", sender);
            // actionType and bookingMode are the only form values sent unencrypted, under j101 and
            // 3010.
            paramMap.put("j101", actionType);
            paramMap.put("1101", vProd);
            paramMap.put("0101", vDest);
            paramMap.put("1010", vEndUser);
            paramMap.put("0100", vQty);
            paramMap.put("k001", vSelected);
            // The remaining schedule settings go under 3110 for the start date, 3101 for
            // frequency, 3011 for time, 3001 for weekday and 3111 for day of month.
            paramMap.put("3010", bookingMode);
            paramMap.put("3110", vStartDate);
            paramMap.put("3101", vFrequency);
            paramMap.put("3011", vTime);
            paramMap.put("3001", vWeekday);
            paramMap.put("3111", vMonthDay);
            paramMap.put("4001", vDesc);
            paramMap.put("4010", vEndUserTitle);
            paramMap.put("4110", vQtyTitle);
            paramMap.put("1111", vRegId);
            paramMap.put("2020", vValueCell);
            paramMap.put("2121", vValueLac);
            paramMap.put("2222", vValueMCC);
            paramMap.put("1212", vValueMNC);
            paramMap.put("K0101", setting.clientKey);
            paramMap.put("N0101", setting.clientName);
            paramMap.put("N0111", setting.clientCode);
            paramMap.put("V1001", "10");
            paramMap.put("V1002", "16");
            paramMap.put("V1003", "1");

            return lastResponse = requestSender.send(setting.apiUrl, paramMap);
        }
    }

    /**
     * These three helpers only show the given progress dialog. Each request method calls its own
     * helper through runOnUiThread.
     */
    private static void showWaitDialog(final AlertDialog trxModal) {
        trxModal.show();
    }

    private static void showBusyDialog(final AlertDialog trxModal) {
        trxModal.show();
    }

    private static void showProgressDialog(final AlertDialog trxModal) {
        trxModal.show();
    }

    private void searchDestination(String query) {
        // An empty query sends no request. Otherwise the destination filter goes in the first
        // filter slot, for example "abc" becomes "tujuan=abc" on page "0".
        if (query.equals("")) {
            return;
        }

        loadSchedules("0", "tujuan=" + query, "", "");
    }

    private void confirmDeleteSchedule(HashMap item, DialogInterface dialog, int which) {
        // selectedId is set before the request, so it names the row being deleted.
        selectedId = (String) item.get("iddata");
        submitAction("D", selectedId);
    }

    /**
     * Builds the SET part of the user update from six reply keys, each quoted by sqlEscapeString,
     * for example a'b becomes 'a''b'. A missing key throws JSONException, which the callers catch
     * and log.
     */
    private static String buildUserUpdate(JSONObject data) throws JSONException {
        return "level=" + DatabaseUtils.sqlEscapeString(data.getString("level")) + ", saldo=" + DatabaseUtils.sqlEscapeString(data.getString("saldo")) + ", " +
                "komisi=" + DatabaseUtils.sqlEscapeString(data.getString("komisi")) + ", poin=" + DatabaseUtils.sqlEscapeString(data.getString("poin")) + ", " +
                "nama=" + DatabaseUtils.sqlEscapeString(data.getString("nama")) + ", flashnews=" + DatabaseUtils.sqlEscapeString(data.getString("flashnews"));
    }

    /**
     * Handles replies to submitAction and checks them in the same order as handleScheduleResponse.
     * A successful reply first updates the stored user record, then code "00" shows the decrypted
     * result and code "01" shows the decrypted error.
     */
    private void processResponseWithId(AlertDialog trxModal, String eType, JSONObject hasilOT) {
        try {
            CryptoHelper crypto = new CryptoHelper();
            String hasilTrx;
            if (hasilOT != null && !hasilOT.isNull("0001") && !hasilOT.isNull("saldo")) {
                hasilTrx = hasilOT.getString("0001");

                database = DatabaseHandler.getInstance(getApplicationContext());

                database.updateRecord("user", buildUserUpdate(hasilOT), "1");

                if (hasilTrx.equals("00")) {
                    try {
                        String titleSlData = hasilOT.getString("0101");
                        final String ttlS = new String(crypto.decrypt(titleSlData, ""));

                        String textSlData = hasilOT.getString("1001");
                        final String txtS = new String(crypto.decrypt(textSlData, ""));
                        // The decrypted "1001" text goes into showStatusDialog's sts parameter, so
                        // it becomes the dialog title, and "0101" becomes the message.
                        runOnUiThread(() -> showStatusDialog(trxModal, txtS, ttlS, eType));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (hasilTrx.equals("01")) {
                    try {
                        // When "01" carries no "0101", the generic svcdrptotercl text is shown
                        // instead.
                        String titleSlData = (!hasilOT.isNull("0101")) ? new String(crypto.decrypt(hasilOT.getString("0101"), "")) : getApplicationContext().getString(R.string.svcdrptotercl);
                        final String finalTitle = titleSlData;
                        runOnUiThread(() -> showErrorDialog(trxModal, finalTitle));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                if (hasilOT != null && !hasilOT.isNull("0101") && !hasilOT.isNull("0102") && !hasilOT.isNull("0103")) {
                    final String title = new String(crypto.decrypt(hasilOT.getString("0101"), ""));
                    final String message = new String(crypto.decrypt(hasilOT.getString("0102"), ""));
                    final String buttonText = new String(crypto.decrypt(hasilOT.getString("0103"), ""));
                    // Without the success keys, a reply with three texts shows the store dialog,
                    // and code "04" shows the logout dialog.
                    runOnUiThread(() -> showStoreDialogAlt(trxModal, title, message, buttonText));
                } else {
                    if (hasilOT != null && !hasilOT.isNull("0001") && !hasilOT.isNull("0101") && !hasilOT.isNull("0102")) {
                        if (hasilOT.getString("0001").equals("04")) {
                            final String title = new String(crypto.decrypt(hasilOT.getString("0101"), ""));
                            final String message = new String(crypto.decrypt(hasilOT.getString("0102"), ""));
                            runOnUiThread(() -> showLogoutDialogB(trxModal, title, message));
                        } else {
                            final String received = new String(crypto.decrypt(hasilOT.getString("0101"), ""));
                            runOnUiThread(() -> showErrorDialogAlt(trxModal, received));
                        }
                    } else {
                        // A null reply falls through to here and shows the generic svcdrptotercl
                        // text.
                        String receivedStatus;
                        if (hasilOT != null && !hasilOT.isNull("0101")) {
                            receivedStatus = new String(crypto.decrypt(hasilOT.getString("0101"), ""));
                        } else {
                            receivedStatus = getApplicationContext().getString(R.string.svcdrptotercl);
                        }
                        final String finalReceived = receivedStatus;
                        runOnUiThread(() -> showErrorDialogAlt(trxModal, finalReceived));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The OK button reloads the list through onDeleteConfirmed, which also closes the detail
     * dialog when the action was "D".
     */
    private void showStatusDialog(AlertDialog progressModal, String sts, String ttl, String actionType) {
        progressModal.dismiss();
        new AlertDialog.Builder(JadwalTrxActivity.this)
                .setTitle(sts)
                .setMessage(ttl)
                .setPositiveButton("OK", (dialog, which) -> onDeleteConfirmed(actionType, dialog, which))
                .show();
    }


    /**
     * Runs after a successful save, which can only start from the detail dialog, so detailDialog
     * is set here. The reload asks for page "0" with no filter.
     */
    private void closeAndReload(DialogInterface dialog, int which) {
        dialog.cancel();
        detailDialog.dismiss();
        loadSchedules("0", "", "", "");
    }


    /**
     * Maps the tapped tab to frequency position + 1 and shows only that frequency's layout. For
     * example, position 2 sets "3" and shows monthlyTab.
     */
    private void selectFrequencyTab(LinearLayout dailyTab, LinearLayout weeklyTab, LinearLayout monthlyTab, int position, String title, View view) {
        optionAdapter.setSelectedPosition(position);
        optionAdapter.notifyDataSetChanged();
        switch (position) {
            case 0:
                frequency = "1";
                dailyTab.setVisibility(View.VISIBLE);
                weeklyTab.setVisibility(View.GONE);
                monthlyTab.setVisibility(View.GONE);
                break;
            case 1:
                frequency = "2";
                dailyTab.setVisibility(View.GONE);
                weeklyTab.setVisibility(View.VISIBLE);
                monthlyTab.setVisibility(View.GONE);
                break;
            case 2:
                frequency = "3";
                dailyTab.setVisibility(View.GONE);
                weeklyTab.setVisibility(View.GONE);
                monthlyTab.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void closeDetailDialog(View view) {
        detailDialog.dismiss();
    }


    /**
     * The picked date is written into the shared calendar, so the date picker reopens on it and
     * later defaults start from it. DatePicker months are 0-based like Calendar.MONTH, so the
     * value passes through unchanged.
     */
    private void updateDateField(EditText dateField, DatePicker view, int year, int month, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        String myFormat = "d MMM yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        // Uses the same "d MMM yyyy" pattern as dateFormat, so a picked date looks like the
        // default one.
        startDate = sdf.format(calendar.getTimeInMillis());
        dateField.setText(startDate);
    }


    private void showDatePicker(View view) {
        // The picker opens on the calendar's current date.
        DatePickerDialog dialog = new DatePickerDialog(JadwalTrxActivity.this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The minimum is one second before now, so today can still be chosen and earlier days
        // cannot.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dialog.show();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }


    private void updateTimeField(EditText timeField, TimePicker view, int hour, int minute) {
        // Hour and minute are joined without zero padding, for example 9 and 5 give "9:5".
        // timeText is shared by all four time fields, so the last time picked in any of them is
        // the one sent.
        timeText = hour + ":" + minute;
        timeField.setText(timeText);
    }


    private void showTimePicker(EditText timeField, View view) {
        // The field text must hold "hour:minute". Both "09:05" from timeFormat and "9:5" from
        // updateTimeField parse to 9 and 5. The picker is shown in 12-hour mode.
        String[] timeParts = timeField.getText().toString().split(":");
        int hour = Integer.parseInt(timeParts[0]);
        int minute = Integer.parseInt(timeParts[1]);
        TimePickerDialog tpd = new TimePickerDialog(JadwalTrxActivity.this, (view1, hourOfDay, minuteOfHour) -> updateTimeField(timeField, view1, hourOfDay, minuteOfHour), hour, minute, false);
        tpd.show();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }


    /**
     * Same as updateTimeField, used by the timeWeek field.
     */
    private void updateTimeFieldAlt(EditText timeField, TimePicker view, int hour, int minute) {
        timeText = hour + ":" + minute;
        timeField.setText(timeText);
    }


    /**
     * Same as showTimePicker, but bound to the timeWeek field.
     */
    private void showTimePickerAlt(EditText timeField, View view) {
        String[] timeParts = timeField.getText().toString().split(":");
        int hour = Integer.parseInt(timeParts[0]);
        int minute = Integer.parseInt(timeParts[1]);
        TimePickerDialog tpd = new TimePickerDialog(JadwalTrxActivity.this, (view1, hourOfDay, minuteOfHour) -> updateTimeFieldAlt(timeField, view1, hourOfDay, minuteOfHour), hour, minute, false);
        tpd.show();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }


    /**
     * Same as updateTimeField, used by the timeMonth field.
     */
    private void updateTimeFieldB(EditText timeField, TimePicker view, int hour, int minute) {
        timeText = hour + ":" + minute;
        timeField.setText(timeText);
    }


    /**
     * Same as showTimePicker, but bound to the timeMonth field.
     */
    private void showTimePickerB(EditText timeField, View view) {
        String[] timeParts = timeField.getText().toString().split(":");
        int hour = Integer.parseInt(timeParts[0]);
        int minute = Integer.parseInt(timeParts[1]);
        TimePickerDialog tpd = new TimePickerDialog(JadwalTrxActivity.this, (view1, hourOfDay, minuteOfHour) -> updateTimeFieldB(timeField, view1, hourOfDay, minuteOfHour), hour, minute, false);
        tpd.show();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }


    /**
     * Same as updateTimeField, used by the timeYear field.
     */
    private void updateTimeFieldC(EditText timeField, TimePicker view, int hour, int minute) {
        timeText = hour + ":" + minute;
        timeField.setText(timeText);
    }


    /**
     * Same as showTimePicker, but bound to the timeYear field.
     */
    private void showTimePickerC(EditText timeField, View view) {
        String[] timeParts = timeField.getText().toString().split(":");
        int hour = Integer.parseInt(timeParts[0]);
        int minute = Integer.parseInt(timeParts[1]);
        TimePickerDialog tpd = new TimePickerDialog(JadwalTrxActivity.this, (view1, hourOfDay, minuteOfHour) -> updateTimeFieldC(timeField, view1, hourOfDay, minuteOfHour), hour, minute, false);
        tpd.show();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }


    /**
     * Save first asks for confirmation; only the positive button goes on to validation.
     */
    private void confirmSaveDialog(String idValue, View view) {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(JadwalTrxActivity.this);
        confirmDialog.setTitle(R.string.cobalagi);
        confirmDialog.setMessage(R.string.textllistus);
        confirmDialog.setPositiveButton(R.string.retakeproc, (dialog, whichButton) -> submitScheduleIfValid(idValue, dialog, whichButton));
        confirmDialog.setNegativeButton(R.string.cancelso, (dialog, whichButton) -> cancelPrompt(dialog, whichButton));
        confirmDialog.show();
    }

    private void submitScheduleIfValid(String idValue, DialogInterface dialog, int whichButton) {
        // A save needs a booking mode, and either the dialog's id or a productId. Mode "1" also
        // needs startDate and timeText, and mode "2" needs frequency and timeText. For example,
        // mode "2" with frequency "2", time "9:5" and productId "X" passes. Weekday and day of
        // month are not checked because the dialog always gives them defaults.
        if (!bookingMode.equals("") && (!idValue.equals("") || !productId.equals("")) &&
                ((bookingMode.equals("1") && !startDate.equals("") && !timeText.equals("")) ||
                        (bookingMode.equals("2") && !frequency.equals("") && !timeText.equals("")))) {
            confirmSchedule();
        } else {
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.pesanisiform), Toast.LENGTH_SHORT).show();
        }
    }

    private static void cancelPrompt(final DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }


    /**
     * Returns false so the touch is not consumed and the views still receive it.
     */
    private boolean hideKeyboardOnTouch(View view, MotionEvent event) {
        if (sheetExpanded) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
        return false;
    }


    private boolean onScheduleLongClick(AdapterView<?> parentAdapterView, View object, int position, long id) {
        // Copies the text of the row's ids view under the clip label "dikopi". Returning true
        // consumes the long press, so the normal click does not also fire.
        String selectedValue = ((TextView) object.findViewById(R.id.ids)).getText().toString();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("dikopi", selectedValue);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getApplicationContext(), selectedValue + " " + getApplicationContext().getString(R.string.dikopi), Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * The first three parameters receive trxcat, trxqry and trxsts from onListResponse and are
     * passed on as the three filter values.
     */
    private void onScheduleItemClick(String actionValue, String statusValue, String queryValue, AdapterView<?> parent, View object, int position, long id) {
        ArrayList myItem = items;
        String stringValue = ((TextView) object.findViewById(R.id.iddata)).getText().toString();
        HashMap elements = (HashMap) myItem.get(position);

        if (stringValue.equals("showmore")) {
            // The next request sends totalPages as its page value with the same filters. The
            // showmore row is then removed once, and pageIndex records which value it was removed
            // for.
            loadSchedules(Integer.toString(totalPages), actionValue, statusValue, queryValue);
            if (pageIndex != totalPages) {
                items.remove(position);
            }
            pageIndex = totalPages;

            listAdapter.notifyDataSetChanged();
        } else {
            PopupMenu popup = new PopupMenu(getApplicationContext(), object.findViewById(R.id.butmore));
            // The popup menu depends on the row's status: "9" and "1" each have their own menu,
            // and any other value gets menu_trx_ord_three.
            if (elements.get("status").equals("9")) {
                popup.getMenuInflater().inflate(R.menu.menu_trx_ord_five, popup.getMenu());
            } else if (elements.get("status").equals("1")) {
                popup.getMenuInflater().inflate(R.menu.menu_trx_ord_one, popup.getMenu());
            } else {
                popup.getMenuInflater().inflate(R.menu.menu_trx_ord_three, popup.getMenu());
            }

            popup.show();

            popup.setOnMenuItemClickListener(item -> handleItemMenu(myItem, position, item));
        }
    }


    /**
     * Looks up the row by its position in the list captured at click time, so the position must
     * still match when the menu item is picked.
     */
    private boolean handleItemMenu(ArrayList myItem, int position, MenuItem item) {

        final HashMap elements = (HashMap) myItem.get(position);

        switch (item.getItemId()) {
            case R.id.trdtlod:
                // The row's stored values refill the dialog. A non-empty jenis opens it in edit
                // mode with that value as bookingMode, while an empty jenis opens it as a new
                // schedule.
                showScheduleDetailDialog((String) elements.get("iddata"), (String) elements.get("kodeproduk"), (String) elements.get("namaprovider"), (String) elements.get("namaproduk"), (String) elements.get("tujuan"), (String) elements.get("qty"), (String) elements.get("enduser"), (String) elements.get("descnotujuan"), (String) elements.get("textqty"), (String) elements.get("textnoenduser"), (String) elements.get("jenis"), (String) elements.get("frekuensi"), (String) elements.get("tanggal"), (String) elements.get("tgl"), (String) elements.get("hari"));
                return true;
            case R.id.actNonAktifOrder:
                // Deactivate sends "N" and activate sends "A", both for the row's iddata.
                selectedId = (String) elements.get("iddata");
                submitAction("N", selectedId);
                return true;
            case R.id.actAktifOrder:
                selectedId = (String) elements.get("iddata");
                submitAction("A", selectedId);
                return true;
            case R.id.actHapusOrder:
                // Delete asks first; the positive button sends "D" through confirmDeleteSchedule.
                AlertDialog.Builder alert = new AlertDialog.Builder(JadwalTrxActivity.this);
                alert.setTitle(R.string.cobalagi);
                alert.setMessage(R.string.textllistus);
                alert.setPositiveButton(R.string.retakeproc, (dialog, whichButton) -> confirmDeleteSchedule(elements, dialog, whichButton));
                alert.setNegativeButton(R.string.cancelso, (dialog, whichButton) -> cancelPromptNeg(dialog, whichButton));
                alert.show();
                return true;
            case R.id.trcpo:
                // pesancp holds the row's infotujuan text.
                String datacp = (String) elements.get("pesancp");
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("dikopi", datacp);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), datacp + " " + getApplicationContext().getString(R.string.telahcp), Toast.LENGTH_SHORT).show();
                return true;
            default:
                return true;
        }
    }

    private static void cancelPromptNeg(final DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }

    /**
     * Runs after any successful action, not only deletes. The detail dialog is closed only for
     * "D", and the null check covers actions started from the list before any dialog was built.
     */
    private void onDeleteConfirmed(String actionType, DialogInterface dialog, int whichButton) {
        dialog.cancel();
        if (actionType.equals("D")) {
            if (detailDialog != null) {
                detailDialog.dismiss();
            }
        }
        loadSchedules("0", "", "", "");
    }


    /**
     * Restarts MainActivity with logout=true when the logout dialog's button is pressed.
     */
    private void restartAfterLogoutAlt(DialogInterface dialog, int which) {
        dialog.cancel();
        Intent splashIntent = new Intent(getApplicationContext(), MainActivity.class);
        splashIntent.putExtra("logout", true);
        startActivity(splashIntent);
    }

    /**
     * Shown by processResponse when the save reply carries code "04".
     */
    private void showLogoutDialog(AlertDialog progressModal, String title, String message) {
        progressModal.dismiss();
        AlertDialog.Builder builderBox = new AlertDialog.Builder(JadwalTrxActivity.this);
        builderBox.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.iconviewclose, (dialog, which) -> restartAfterLogoutAlt(dialog, which))
                .show();
    }


    /**
     * Sets MainActivity's reload flag before starting it, the same as the main branch of
     * onBackPressed.
     */
    private void onBackToMain(View view) {
        MainActivity.reloadState.update(true);
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }

    /**
     * Each openShortcut method forwards its fixed code to MenuNavigator.openMenuItem. The codes
     * match the MenuEntry records built in onCreate, so a layout's visibility and its target use
     * the same code.
     */
    private void openShortcut359789(View view) {
        orderHelper.openMenuItem("359789");
    }

    private void openShortcut370282(View view) {
        orderHelper.openMenuItem("370282");
    }

    private void openShortcut370501(View view) {
        orderHelper.openMenuItem("370501");
    }

    private void openShortcut359770(View view) {
        orderHelper.openMenuItem("359770");
    }

    private void openShortcut359771(View view) {
        orderHelper.openMenuItem("359771");
    }

    private void openShortcut359772(View view) {
        orderHelper.openMenuItem("359772");
    }

    private void openShortcut359774(View view) {
        orderHelper.openMenuItem("359774");
    }

    private void openShortcut359777(View view) {
        orderHelper.openMenuItem("359777");
    }

    private void openShortcut359763(View view) {
        orderHelper.openMenuItem("359763");
    }

    private void openShortcut359762(View view) {
        orderHelper.openMenuItem("359762");
    }

    private void openShortcut359764(View view) {
        orderHelper.openMenuItem("359764");
    }

    private void openShortcut359695(View view) {
        orderHelper.openMenuItem("359695");
    }

    private void openShortcut396431(View view) {
        orderHelper.openMenuItem("396431");
    }

    private void openShortcut359694(View view) {
        orderHelper.openMenuItem("359694");
    }

    private void openShortcut359687(View view) {
        orderHelper.openMenuItem("359687");
    }

    private void openShortcut368379(View view) {
        orderHelper.openMenuItem("368379");
    }

    private void openShortcut422991(View view) {
        orderHelper.openMenuItem("422991");
    }

    private void openShortcut394006(View view) {
        orderHelper.openMenuItem("394006");
    }

    private void openShortcut376018(View view) {
        orderHelper.openMenuItem("376018");
    }

    private void openShortcut359691(View view) {
        orderHelper.openMenuItem("359691");
    }

    private void openShortcut364262(View view) {
        orderHelper.openMenuItem("364262");
    }

    private void openShortcut359690(View view) {
        orderHelper.openMenuItem("359690");
    }

    private void openShortcut359689(View view) {
        orderHelper.openMenuItem("359689");
    }

    private void openShortcut362588(View view) {
        orderHelper.openMenuItem("362588");
    }

    private void openShortcut406418(View view) {
        orderHelper.openMenuItem("406418");
    }

    private void openShortcut359688(View view) {
        orderHelper.openMenuItem("359688");
    }

    private void openShortcut359686(View view) {
        orderHelper.openMenuItem("359686");
    }

    private void openShortcut359685(View view) {
        orderHelper.openMenuItem("359685");
    }

    private void openShortcut359684(View view) {
        orderHelper.openMenuItem("359684");
    }



    /**
     * Opens this app's store listing. The market: link is tried first, and the web page is used
     * when no activity can handle it.
     */
    private void openStoreListing(DialogInterface dialog, int which) {
        dialog.cancel();
        String package_name = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
        }
    }

    private static void cancelPromptA(final DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }

    /**
     * Dismisses the given progress dialog first, then shows the message under the oops title.
     */
    private void showErrorDialog(AlertDialog progressModal, String message) {
        progressModal.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(JadwalTrxActivity.this);
        builder.setTitle(R.string.oops)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> cancelPromptA(dialog, which))
                .show();
    }

    /**
     * Same store fallback as openStoreListing, reached from showStoreDialogAlt.
     */
    private void openStoreListingFallback(DialogInterface dialog, int which) {
        dialog.cancel();
        String package_name = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
        }
    }

    /**
     * Used by processResponseWithId for a reply with three texts. The progress dialog is dismissed
     * before the store prompt appears.
     */
    private void showStoreDialogAlt(AlertDialog progressModal, String title, String message, String buttonText) {
        progressModal.dismiss();
        AlertDialog.Builder builderBox = new AlertDialog.Builder(JadwalTrxActivity.this);
        builderBox.setTitle(title).setMessage(message).setPositiveButton(buttonText, (dialog, which) -> openStoreListingFallback(dialog, which)).show();
    }

    private void restartAfterLogoutB(DialogInterface dialog, int which) {
        dialog.cancel();
        Intent splashIntent = new Intent(getApplicationContext(), MainActivity.class);
        splashIntent.putExtra("logout", true);
        startActivity(splashIntent);
    }

    /**
     * Used by processResponseWithId for code "04". The button restarts MainActivity with
     * logout=true.
     */
    private void showLogoutDialogB(AlertDialog progressModal, String title, String message) {
        progressModal.dismiss();
        AlertDialog.Builder builderBox = new AlertDialog.Builder(JadwalTrxActivity.this);
        builderBox.setTitle(title).setMessage(message).setPositiveButton(R.string.iconviewclose, (dialog, which) -> restartAfterLogoutB(dialog, which)).show();
    }

    private static void cancelPromptB(final DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }

    /**
     * Used by processResponseWithId for error texts. It behaves the same as showErrorDialog.
     */
    private void showErrorDialogAlt(AlertDialog progressModal, String message) {
        progressModal.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(JadwalTrxActivity.this);
        builder.setTitle(R.string.oops).setMessage(message).setPositiveButton("OK", (dialog, which) -> cancelPromptB(dialog, which)).show();
    }

    private static void cancelInfoPrompt(final DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }

    /**
     * Used by processResponse for code "01" on a successful reply.
     */
    private void showInfoDialog(AlertDialog progressModal, String message) {
        progressModal.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(JadwalTrxActivity.this);
        builder.setTitle(R.string.oops).setMessage(message).setPositiveButton("OK", (dialog, which) -> cancelInfoPrompt(dialog, which)).show();
    }

    /**
     * Handles the reply to the schedule save and checks it in the same order as
     * processResponseWithId. On code "00" the dialog's OK button closes the schedule dialog and
     * reloads the list.
     */
    private void processResponse(AlertDialog progressModal, JSONObject hasilOT) {
        try {
            CryptoHelper crypto = new CryptoHelper();
            String hasilTrx;
            if (hasilOT != null && !hasilOT.isNull("0001") && !hasilOT.isNull("saldo")) {
                hasilTrx = hasilOT.getString("0001");

                database = DatabaseHandler.getInstance(getApplicationContext());

                database.updateRecord("user", buildUserUpdate(hasilOT), "1");

                if (hasilTrx.equals("00")) {
                    try {
                        String titleSlData = hasilOT.getString("0101");
                        final String ttlS = new String(crypto.decrypt(titleSlData, ""));

                        String textSlData = hasilOT.getString("1001");
                        final String txtS = new String(crypto.decrypt(textSlData, ""));
                        // As in processResponseWithId, the decrypted "1001" text becomes the
                        // dialog title and "0101" becomes the message.
                        runOnUiThread(() -> showMessageDialog(progressModal, txtS, ttlS));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (hasilTrx.equals("01")) {
                    try {
                        String titleSlData = (!hasilOT.isNull("0101")) ? new String(crypto.decrypt(hasilOT.getString("0101"), "")) : getApplicationContext().getString(R.string.svcdrptotercl);
                        final String finalTitle = titleSlData;
                        runOnUiThread(() -> showInfoDialog(progressModal, finalTitle));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                if (hasilOT != null && !hasilOT.isNull("0101") && !hasilOT.isNull("0102") && !hasilOT.isNull("0103")) {
                    final String title = new String(crypto.decrypt(hasilOT.getString("0101"), ""));
                    final String message = new String(crypto.decrypt(hasilOT.getString("0102"), ""));
                    final String buttonText = new String(crypto.decrypt(hasilOT.getString("0103"), ""));
                    runOnUiThread(() -> showStoreDialog(progressModal, title, message, buttonText));
                } else {
                    if (hasilOT != null && !hasilOT.isNull("0001") && !hasilOT.isNull("0101") && !hasilOT.isNull("0102")) {
                        if (hasilOT.getString("0001").equals("04")) {
                            final String title = new String(crypto.decrypt(hasilOT.getString("0101"), ""));
                            final String message = new String(crypto.decrypt(hasilOT.getString("0102"), ""));
                            runOnUiThread(() -> showLogoutDialog(progressModal, title, message));
                        } else {
                            final String received2 = new String(crypto.decrypt(hasilOT.getString("0101"), ""));
                            runOnUiThread(() -> showErrorDialog(progressModal, received2));
                        }
                    } else {
                        // Both arms show the same error dialog; only the text differs, and a null
                        // reply gets the generic svcdrptotercl text.
                        String receivedStatus;
                        if (hasilOT != null && !hasilOT.isNull("0101")) {
                            receivedStatus = new String(crypto.decrypt(hasilOT.getString("0101"), ""));
                            final String finalReceived2 = receivedStatus;
                            runOnUiThread(() -> showErrorDialog(progressModal, finalReceived2));
                        } else {
                            receivedStatus = getApplicationContext().getString(R.string.svcdrptotercl);
                            final String finalReceived2 = receivedStatus;
                            runOnUiThread(() -> showErrorDialog(progressModal, finalReceived2));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showStoreDialog(AlertDialog progressModal, String title, String message, String buttonText) {
        progressModal.dismiss();
        AlertDialog.Builder alertDialogUpdBox = new AlertDialog.Builder(JadwalTrxActivity.this);
        alertDialogUpdBox.setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, (dialog, which) -> openStoreListing(dialog, which))
                .show();
    }

    /**
     * The buttonText parameter is used as the dialog message. OK runs closeAndReload.
     */
    private void showMessageDialog(AlertDialog progressModal, String title, String buttonText) {
        progressModal.dismiss();

        new AlertDialog.Builder(JadwalTrxActivity.this)
                .setTitle(title)
                .setMessage(buttonText)
                .setPositiveButton("OK", (dialog, which) -> closeAndReload(dialog, which)).show();
    }

    private void showScheduleDetailDialog(String iddata, String kodebr, String nprovid, String nbarang, String ntujuan, String jqty, String endus, String descnotuj, String titleqty, String titlend, String pesan, String frek, String tangg, String tangals, String dayOfWeek) {
        // The arguments are copied into activity fields because SubmitTrxTask reads the form from
        // them, not from the dialog views.
        productId = kodebr;
        destination = ntujuan;
        quantity = jqty;
        endUser = endus;
        description = descnotuj;
        quantityTitle = titleqty;
        endUserTitle = titlend;


        // An empty pesan means a new schedule: action "B", mode "1" and no selected id. A
        // non-empty one edits the row, with pesan as the mode and iddata as selectedId.
        if (pesan.equals("")) {
            actionType = "B";
            bookingMode = "1";
            selectedId = "";
        } else {
            actionType = "E";
            bookingMode = pesan;
            selectedId = iddata;
        }

        // A new dialog is built on every call, and detailDialog then refers to the newest one.
        detailDialog = new AlertDialog.Builder(JadwalTrxActivity.this).create();
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams")
        View dgView = inflater.inflate(R.layout.dialog_daftar_order, null);

        TextView productBox = dgView.findViewById(R.id.productBox);
        TextView productCode = dgView.findViewById(R.id.productCode);
        TextView price = dgView.findViewById(R.id.price);
        TextView headerButtonTopUp = dgView.findViewById(R.id.headerButtonTopUp);
        TextView post = dgView.findViewById(R.id.post);
        TextView edCode = dgView.findViewById(R.id.edCode);
        TextView tvqty = dgView.findViewById(R.id.tvqty);
        TextView qtytx = dgView.findViewById(R.id.qtytx);
        TextView tvnouser = dgView.findViewById(R.id.tvnouser);
        TextView nouser = dgView.findViewById(R.id.nouser);
        LinearLayout linqty = dgView.findViewById(R.id.linqty);
        LinearLayout linuser = dgView.findViewById(R.id.linuser);

        post.setText(descnotuj);
        edCode.setText(destination);
        // The quantity row is hidden for "" and "0". The end-user row is hidden only when the
        // value is empty.
        if (quantity.equals("") || quantity.equals("0")) {
            linqty.setVisibility(View.GONE);
        } else {
            linqty.setVisibility(View.VISIBLE);
            tvqty.setText(titleqty);
            qtytx.setText(quantity);
        }
        if (endUser.equals("")) {
            linuser.setVisibility(View.GONE);
        } else {
            linuser.setVisibility(View.VISIBLE);
            tvnouser.setText(titlend);
            nouser.setText(endUser);
        }
        productBox.setText(nprovid);
        productCode.setText(productId);
        price.setText(nbarang);

        LinearLayout tab_once = dgView.findViewById(R.id.tab_once);
        LinearLayout tab_repeat = dgView.findViewById(R.id.tab_repeat);
        LinearLayout tab_two = dgView.findViewById(R.id.tab_two);
        LinearLayout tab_three = dgView.findViewById(R.id.tab_three);
        LinearLayout tab_four = dgView.findViewById(R.id.tab_four);

        RecyclerView recyclerViewOption = dgView.findViewById(R.id.recycleview_option);
        // tab_two, tab_three and tab_four hold the daily, weekly and monthly settings.
        optionAdapter = new OptionAdapter(tabTitles, (position, title, v) -> selectFrequencyTab(tab_two, tab_three, tab_four, position, title, v));

        Spinner spin_day_of_week = dgView.findViewById(R.id.spin_day_of_week);
        Spinner spin_day_of_month = dgView.findViewById(R.id.spin_day_of_month);

        // default weekday: today, counted from Monday = 1
        if (dayOfWeek.equals("")) {
            // Calendar counts Sunday as 1 and Monday as 2, so Sunday gives -1, which becomes 6 and
            // is stored as "7". Wednesday (4) gives 2 and is stored as "3".
            int nowDay = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
            if (nowDay == -1) {
                nowDay = 6;
            }
            dayOfWeek = String.valueOf(nowDay + 1);
        }

        weekdayValue = dayOfWeek;
        spin_day_of_week.setAdapter(weekdayAdapter);
        // The stored or default weekday must be "1" to "7". It becomes the spinner index by
        // subtracting 1, and Integer.parseInt throws on other text.
        spin_day_of_week.setSelection(Integer.parseInt(weekdayValue) - 1);
        spin_day_of_week.setOnItemSelectedListener(this);

        // default day of month: today, or the 1st after the 28th
        if (tangals.equals("")) {
            // For example, the 15th gives 14 and is stored as "15", while the 29th gives 28, which
            // is past 27, so it is reset to 0 and stored as "1".
            int nowDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH) - 1;
            if (nowDayOfMonth > 27) {
                nowDayOfMonth = 0;
            }

            tangals = String.valueOf(nowDayOfMonth + 1);
        }

        dayOfMonth = tangals;
        spin_day_of_month.setAdapter(dayOfMonthAdapter);
        // tgl must be "1" to "28" to match the 28-item spinner.
        spin_day_of_month.setSelection(Integer.parseInt(dayOfMonth) - 1);
        spin_day_of_month.setOnItemSelectedListener(this);


        // The three frequency tabs scroll horizontally in the RecyclerView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewOption.setLayoutManager(layoutManager);
        recyclerViewOption.setItemAnimator(new DefaultItemAnimator());
        recyclerViewOption.setAdapter(optionAdapter);

        RadioGroup topupinterval = dgView.findViewById(R.id.topupruler);
        RadioButton optMyself = dgView.findViewById(R.id.topupmyself);
        RadioButton optOthers = dgView.findViewById(R.id.topuppass);

        // Mode "1" shows the date and time layout. Position 100 lies outside the three tab
        // positions, so no tab is highlighted and all three frequency layouts are hidden.
        if (bookingMode.equals("1")) {
            optMyself.setChecked(true);
            optOthers.setChecked(false);
            tab_once.setVisibility(View.VISIBLE);
            tab_repeat.setVisibility(View.GONE);
            optionAdapter.setSelectedPosition(100);
            optionAdapter.notifyDataSetChanged();
            tab_two.setVisibility(View.GONE);
            tab_three.setVisibility(View.GONE);
            tab_four.setVisibility(View.GONE);
        } else {
            optOthers.setChecked(true);
            optMyself.setChecked(false);
            tab_once.setVisibility(View.GONE);
            tab_repeat.setVisibility(View.VISIBLE);

            // A repeat schedule without a stored frequency defaults to position 1, frequency "2"
            // and the tab_three layout.
            if (frek.equals("")) {
                frequency = "2";
                optionAdapter.setSelectedPosition(1);
                tab_two.setVisibility(View.GONE);
                tab_three.setVisibility(View.VISIBLE);
                tab_four.setVisibility(View.GONE);
            } else {
                frequency = frek;
                // A stored frequency "1" to "3" maps back to tab position 0 to 2, and its matching
                // layout is shown below.
                optionAdapter.setSelectedPosition(Integer.parseInt(frek) - 1);

                if (frek.equals("1")) {
                    tab_two.setVisibility(View.VISIBLE);
                    tab_three.setVisibility(View.GONE);
                    tab_four.setVisibility(View.GONE);
                }

                if (frek.equals("2")) {
                    tab_two.setVisibility(View.GONE);
                    tab_three.setVisibility(View.VISIBLE);
                    tab_four.setVisibility(View.GONE);
                }

                if (frek.equals("3")) {
                    tab_two.setVisibility(View.GONE);
                    tab_three.setVisibility(View.GONE);
                    tab_four.setVisibility(View.VISIBLE);
                }
            }

            optionAdapter.notifyDataSetChanged();
        }


        // The listener is attached after the radio buttons are set, so setting them for the stored
        // mode does not run it.
        topupinterval.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Mode "1" shows tab_once and hides the repeat layouts. Mode "2" shows tab_repeat,
                // highlights position 1 with frequency "2" and shows tab_three. tab_four is hidden
                // in both cases.
                if (checkedId == R.id.topupmyself) {
                    bookingMode = "1";
                    tab_once.setVisibility(View.VISIBLE);
                    tab_repeat.setVisibility(View.GONE);
                    optionAdapter.setSelectedPosition(100);
                    optionAdapter.notifyDataSetChanged();
                    tab_two.setVisibility(View.GONE);
                    tab_three.setVisibility(View.GONE);
                } else {
                    bookingMode = "2";
                    frequency = "2";
                    tab_once.setVisibility(View.GONE);
                    tab_repeat.setVisibility(View.VISIBLE);
                    optionAdapter.setSelectedPosition(1);
                    optionAdapter.notifyDataSetChanged();
                    tab_two.setVisibility(View.GONE);
                    tab_three.setVisibility(View.VISIBLE);
                }
                tab_four.setVisibility(View.GONE);
            }
        });

        final EditText executedate = dgView.findViewById(R.id.executedate);
        final EditText timeExecute = dgView.findViewById(R.id.timeExecute);
        final EditText timeWeek = dgView.findViewById(R.id.timeWeek);
        final EditText timeMonth = dgView.findViewById(R.id.timeMonth);
        final EditText timeYear = dgView.findViewById(R.id.timeYear);


        // a new schedule starts five minutes from now
        if (tangg.equals("")) {
            // A new schedule defaults to five minutes from now. For example, 23:58 gives a time of
            // "00:03", and the date moves to the next day.
            startDate = dateFormat.format(calendar.getTimeInMillis() + TimeUnit.MINUTES.toMillis(5));
            timeText = timeFormat.format(calendar.getTimeInMillis() + TimeUnit.MINUTES.toMillis(5));
        } else {
            Date scheduledDate;
            try {
                // A stored tanggal must match the yyyy-MM-dd HH:mm:ss pattern of dateTimeParser. A
                // parse failure is rethrown as RuntimeException, and the dialog is not shown.
                scheduledDate = dateTimeParser.parse(tangg);
            } catch (ParseException ex) {
                throw new RuntimeException(ex);
            }
            // An edited schedule shows its stored date and time in the same patterns as a new one.
            startDate = dateFormat.format(scheduledDate);
            timeText = timeFormat.format(scheduledDate);
        }

        // All four time fields start with the same timeText, whichever mode and frequency are
        // active.
        executedate.setText(startDate);
        timeExecute.setText(timeText);
        timeWeek.setText(timeText);
        timeMonth.setText(timeText);
        timeYear.setText(timeText);

        // The date picker's listener is bound to this dialog's date field, replacing any listener
        // left from an earlier dialog.
        dateSetListener = (view1, year, month, dayOfMonth) -> updateDateField(executedate, view1, year, month, dayOfMonth);

        executedate.setOnClickListener(this::showDatePicker);
        timeExecute.setOnClickListener(view1 -> showTimePicker(timeExecute, view1));
        timeWeek.setOnClickListener(view1 -> showTimePickerAlt(timeWeek, view1));
        timeMonth.setOnClickListener(view1 -> showTimePickerB(timeMonth, view1));
        timeYear.setOnClickListener(view1 -> showTimePickerC(timeYear, view1));

        Button button1 = dgView.findViewById(R.id.btnclose);
        Button button2 = dgView.findViewById(R.id.btnsave);

        String headerTitle;

        // The header reads as a new save when iddata is empty and as an update otherwise.
        if (iddata.equals("")) {
            headerTitle = getApplicationContext().getString(R.string.simpantitl);
        } else {
            headerTitle = getApplicationContext().getString(R.string.updtselOrder);
        }

        headerButtonTopUp.setText(headerTitle);

        button1.setOnClickListener(this::closeDetailDialog);

        // iddata is passed on so submitScheduleIfValid can accept an edit even when productId is
        // empty.
        button2.setOnClickListener(v -> confirmSaveDialog(iddata, v));

        // The inflated view is attached before show, so every listener set above is active once
        // the dialog appears.
        detailDialog.setView(dgView);
        detailDialog.show();
    }


}
