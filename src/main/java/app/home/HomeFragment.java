/*
 * Builds the home screen from the stored user record: balance, commission and point texts, a grid
 * of menu tiles, a flash news ticker and a banner slider. onCreate and onViewCreated read the
 * record through DatabaseHandler, bind the texts, and give each tile a listener that hands a fixed
 * code to MenuNavigator. They also register each tile as a MenuEntry so that onResume and
 * updateUserInfo can hide tiles by user level. A banner request runs through AsyncRunner, and its
 * JSON reply is handled on the UI thread, where it either shows a dialog or builds the adapter,
 * the dots and a self-reposting slide loop on mainHandler. The autoScroll flag ties the loop to
 * the lifecycle callbacks and to the view model's scroll-enabled value.
 */
package app.home;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.quasarix.otoreport.MainActivity;
import com.quasarix.otoreport.R;
import com.quasarix.otoreport.TiketDepositActivity;
import com.quasarix.otoreport.TukarKomisiActivity;
import com.quasarix.otoreport.TukarPoinActivity;
import com.quasarix.otoreport.library.setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds one MenuEntry per tile, pairing its code with its view. onResume and updateUserInfo
     * walk this list to set each tile's visibility.
     */
    private ArrayList menuItems;
    /**
     * Last user level read from the record, used to build the "|level|" pattern for the tile
     * visibility check. It stays null until a record with a level has been read.
     */
    private String level;
    private TextView saldoText;
    private TextView komisiText;
    private TextView poinText;
    private TextView flashNewsText;
    private MainViewModel mainViewModel;
    private ProgressViewModel balanceViewModel;
    /**
     * Non-null only while a 3 second timer from setAutoScroll(false) is pending.
     * setAutoScroll(true) cancels the timer and sets this back to null.
     */
    private Handler slideHandler;
    private int homeType;
    /**
     * Main-looper handler that carries the banner slide loop. onDestroy clears every callback on
     * it, which ends the loop.
     */
    private Handler mainHandler;
    int screenWidth;
    int itemSize;
    /**
     * Reloaded from DatabaseHandler at most lifecycle steps. The keys read here are idmem, saldo,
     * komisi, poin, level, flashnews and nama.
     */
    HashMap userData;
    com.quasarix.otoreport.library.DatabaseHandler userSession;
    MenuNavigator menuNavigator;
    setting settings;

    /**
     * Gate checked by slideBanner before it advances a page. It is set true in onViewCreated, in
     * onResume and by a true scroll-enabled value. It is set false in onPause, onStop and
     * onDestroy, and by a false scroll-enabled value.
     */
    boolean autoScroll = false;

    /**
     * The home value is stored in the arguments bundle and read back into homeType by onCreate.
     */
    public static HomeFragment newInstance(int home) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt("home", home);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle is read without a null check, so the fragment has to be created
        // through newInstance.
        homeType = getArguments().getInt("home");
        screenWidth = getScreenWidth(getActivity());
        // Example with a 1080 px wide window: on a high-memory device itemSize is 540 and
        // screenWidth stays 1080. Otherwise screenWidth becomes 540 and itemSize becomes 270.
        if (isHighMemoryDevice()) {
            itemSize = screenWidth / 2;
        } else {
            screenWidth = screenWidth / 2;
            itemSize = screenWidth / 2;
        }
        userSession = com.quasarix.otoreport.library.DatabaseHandler.getInstance(getActivity());
        this.userData = userSession.getUserDetails();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_home, container, false);
        userSession = com.quasarix.otoreport.library.DatabaseHandler.getInstance(getActivity());
        this.userData = userSession.getUserDetails();
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        settings = new setting(getActivity());
        // The flag has to be true once the view exists, or the slide loop started by the banner
        // reply would keep posting without ever changing the page.
        autoScroll = true;

        // The view model is scoped to the activity, so the menu code and scroll-enabled values
        // observed at the end of this method can be set from outside this fragment.
        mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        // mainHandler must exist before loadBanners runs, because the banner reply posts the slide
        // loop on it.
        mainHandler = new Handler(Looper.getMainLooper());

        // The navigator gets the user data loaded in onCreate, not the copy reloaded below.
        menuNavigator = new MenuNavigator(getActivity(), this.userData);
        // A fresh list is made for each new view, so entries pointing at tiles from an earlier
        // view are not kept.
        menuItems = new ArrayList();

        userSession = com.quasarix.otoreport.library.DatabaseHandler.getInstance(getActivity());
        this.userData = userSession.getUserDetails();

        saldoText = (TextView) view.findViewById(R.id.saldoText);
        // Saldo and level are only read when idmem is present. The code assumes both keys exist
        // whenever idmem does, because toString is called on them with no null check.
        if (userData != null) {
            if (userData.get("idmem") != null) {
                saldoText.setText(userData.get("saldo").toString());
                level = userData.get("level").toString();
            }
        }
        komisiText = (TextView) view.findViewById(R.id.komText);
        if (userData != null) {
            if (userData.get("idmem") != null) {
                komisiText.setText(userData.get("komisi").toString());
                level = userData.get("level").toString();
            }
        }
        // When the balance-changed value becomes true, updateUserInfo reloads the record and sets
        // the value back to false. The false that follows is ignored there.
        balanceViewModel = new ViewModelProvider(requireActivity()).get(ProgressViewModel.class);
        balanceViewModel.getBalanceChanged().observe(getViewLifecycleOwner(), given -> updateUserInfo((Boolean) given));

        LinearLayout klikTukarKomisi = (LinearLayout) view.findViewById(R.id.klikTukarKomisi);

        // The commission, deposit and point tiles start their activities directly. They are not
        // added to menuItems, so level filtering never hides them.
        klikTukarKomisi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent tukarKomisi = new Intent(getActivity(), TukarKomisiActivity.class);
                startActivity(tukarKomisi);
            }
        });

        LinearLayout klikTopupDeposit = (LinearLayout) view.findViewById(R.id.klikTopupDeposit);

        klikTopupDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent tiketDeposit = new Intent(getActivity(), TiketDepositActivity.class);
                startActivity(tiketDeposit);
            }
        });

        poinText = (TextView) view.findViewById(R.id.poinText);
        // Points are shown whenever the key exists, with no idmem check, unlike saldo and komisi
        // above.
        if (userData != null) {
            if (userData.get("poin") != null) {
                poinText.setText(userData.get("poin").toString());
            }
        }

        LinearLayout klikTukarPoin = (LinearLayout) view.findViewById(R.id.klikTukarPoin);

        klikTukarPoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent tukarPoin = new Intent(getActivity(), TukarPoinActivity.class);
                startActivity(tukarPoin);
            }
        });

        ImageView logo1 = (ImageView) view.findViewById(R.id.logoHelp);
        // Every tile below follows the same steps: load its icon with Glide at 144x144, set a
        // click listener that calls the matching openMenu method, and register a MenuEntry with
        // the same code so the level check can hide it.
        Glide.with(this.getActivity())
                .load(R.drawable.help).override(144, 144)
                .into(logo1);
        LinearLayout klikHelp = (LinearLayout) view.findViewById(R.id.klikHelp);
        klikHelp.setOnClickListener(this::openMenu359684);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("359684", "", klikHelp));

        ImageView logo2 = (ImageView) view.findViewById(R.id.logoRefBonus);
        Glide.with(this.getActivity()).load(R.drawable.bonus_ref)
                .override(144, 144).into(logo2);
        LinearLayout klikRefBonus = (LinearLayout) view.findViewById(R.id.klikRefBonus);
        klikRefBonus.setOnClickListener(this::openMenu359789);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("359789", "", klikRefBonus));

        ImageView logo3 = (ImageView) view.findViewById(R.id.logoPassword);
        Glide.with(this.getActivity()).load(R.drawable.chgpass)
                .override(144, 144).into(logo3);
        LinearLayout klikUbahPassword = (LinearLayout) view.findViewById(R.id.klikUbahPassword);
        klikUbahPassword.setOnClickListener(this::openMenu359685);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("359685", "", klikUbahPassword));

        ImageView logo4 = (ImageView) view.findViewById(R.id.logoNameBank);
        Glide.with(this.getActivity()).load(R.drawable.bank)
                .override(144, 144).into(logo4);
        LinearLayout klikNameBank = (LinearLayout) view.findViewById(R.id.klikNameBank);
        klikNameBank.setOnClickListener(this::openMenu406418);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("406418", "", klikNameBank));

        ImageView logo5 = (ImageView) view.findViewById(R.id.logoPromo);
        Glide.with(this.getActivity()).load(R.drawable.promo)
                .override(144, 144).into(logo5);
        LinearLayout klikPromo = (LinearLayout) view.findViewById(R.id.klikPromo);
        klikPromo.setOnClickListener(this::openMenu359686);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("359686", "", klikPromo));

        ImageView logo6 = (ImageView) view.findViewById(R.id.logoKOI);
        Glide.with(this.getActivity()).load(R.drawable.koi)
                .override(144, 144).into(logo6);
        LinearLayout klikKOI = (LinearLayout) view.findViewById(R.id.klikKOI);
        klikKOI.setOnClickListener(this::openMenu359688);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("359688", "", klikKOI));

        ImageView logo7 = (ImageView) view.findViewById(R.id.logoBookMarkList);
        Glide.with(this.getActivity()).load(R.drawable.bkmark_list)
                .override(144, 144).into(logo7);
        LinearLayout klikBookMarkList = (LinearLayout) view.findViewById(R.id.klikBookMarkList);
        klikBookMarkList.setOnClickListener(this::openMenu362588);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("362588", "", klikBookMarkList));

        ImageView logo8 = (ImageView) view.findViewById(R.id.logoListRekBank);
        Glide.with(this.getActivity()).load(R.drawable.rekbank)
                .override(144, 144).into(logo8);
        LinearLayout klikListRekBank = (LinearLayout) view.findViewById(R.id.klikListRekBank);
        klikListRekBank.setOnClickListener(this::openMenu422991);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("422991", "", klikListRekBank));

        ImageView logo9 = (ImageView) view.findViewById(R.id.logoTiketDeposit);
        Glide.with(this.getActivity()).load(R.drawable.tiketdepo)
                .override(144, 144).into(logo9);

        LinearLayout klikTiketDeposit = (LinearLayout) view.findViewById(R.id.klikTiketDeposit);
        klikTiketDeposit.setOnClickListener(this::openMenu368379);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("368379", "", klikTiketDeposit));

        ImageView logo10 = (ImageView) view.findViewById(R.id.logoCBAXOJK);
        Glide.with(this.getActivity()).load(R.drawable.cba_xo_jk)
                .override(144, 144).into(logo10);

        LinearLayout klikCBAXOJK = (LinearLayout) view.findViewById(R.id.klikCBAXOJK);
        klikCBAXOJK.setOnClickListener(this::openMenu370282);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("370282", "", klikCBAXOJK));

        ImageView logo11 = (ImageView) view.findViewById(R.id.logoToto4D);
        Glide.with(this.getActivity()).load(R.drawable.toto_4d)
                .override(144, 144).into(logo11);

        LinearLayout klikToto4D = (LinearLayout) view.findViewById(R.id.klikToto4D);
        klikToto4D.setOnClickListener(this::openMenu359770);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("359770", "", klikToto4D));

        ImageView logo12 = (ImageView) view.findViewById(R.id.logoToto3D);
        Glide.with(this.getActivity()).load(R.drawable.toto_3d)
                .override(144, 144).into(logo12);

        LinearLayout klikToto3D = (LinearLayout) view.findViewById(R.id.klikToto3D);
        klikToto3D.setOnClickListener(this::openMenu359771);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("359771", "", klikToto3D));

        ImageView logo13 = (ImageView) view.findViewById(R.id.logoToto2D);
        Glide.with(this.getActivity()).load(R.drawable.toto_2d)
                .override(144, 144).into(logo13);

        LinearLayout klikToto2D = (LinearLayout) view.findViewById(R.id.klikToto2D);
        klikToto2D.setOnClickListener(this::openMenu359772);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("359772", "", klikToto2D));

        ImageView logo14 = (ImageView) view.findViewById(R.id.logoMacau4D);
        Glide.with(this.getActivity()).load(R.drawable.macau_4d)
                .override(144, 144).into(logo14);

        LinearLayout klikMacau4D = (LinearLayout) view.findViewById(R.id.klikMacau4D);
        klikMacau4D.setOnClickListener(this::openMenu359774);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("359774", "", klikMacau4D));

        ImageView logo17 = (ImageView) view.findViewById(R.id.logoSingapore4D);
        Glide.with(this.getActivity()).load(R.drawable.singapore_4d)
                .override(144, 144).into(logo17);

        LinearLayout klikSingapore4D = (LinearLayout) view.findViewById(R.id.klikSingapore4D);
        klikSingapore4D.setOnClickListener(this::openMenu359777);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("359777", "", klikSingapore4D));

        ImageView logo18 = (ImageView) view.findViewById(R.id.logoCB);
        Glide.with(this.getActivity()).load(R.drawable.cb)
                .override(144, 144).into(logo18);

        LinearLayout klikCB = (LinearLayout) view.findViewById(R.id.klikCB);
        klikCB.setOnClickListener(this::openMenu359763);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("359763", "", klikCB));

        ImageView logo19 = (ImageView) view.findViewById(R.id.logoAS);
        Glide.with(this.getActivity()).load(R.drawable.as)
                .override(144, 144).into(logo19);

        LinearLayout klikAS = (LinearLayout) view.findViewById(R.id.klikAS);
        klikAS.setOnClickListener(this::openMenu359762);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("359762", "", klikAS));

        ImageView logo20 = (ImageView) view.findViewById(R.id.logoAS5);
        Glide.with(this.getActivity()).load(R.drawable.as_5)
                .override(144, 144).into(logo20);

        LinearLayout klikAS5 = (LinearLayout) view.findViewById(R.id.klikAS5);
        klikAS5.setOnClickListener(this::openMenu359764);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("359764", "", klikAS5));

        ImageView logo21 = (ImageView) view.findViewById(R.id.logoXO);
        Glide.with(this.getActivity()).load(R.drawable.xo)
                .override(144, 144).into(logo21);

        LinearLayout klikXO = (LinearLayout) view.findViewById(R.id.klikXO);
        klikXO.setOnClickListener(this::openMenu370501);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("370501", "", klikXO));

        ImageView logo22 = (ImageView) view.findViewById(R.id.logoPoker);
        Glide.with(this.getActivity()).load(R.drawable.poker)
                .override(144, 144).into(logo22);

        LinearLayout klikPoker = (LinearLayout) view.findViewById(R.id.klikPoker);
        klikPoker.setOnClickListener(this::openMenu359694);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("359694", "", klikPoker));

        ImageView logo23 = (ImageView) view.findViewById(R.id.logoQQ);
        Glide.with(this.getActivity()).load(R.drawable.qq)
                .override(144, 144).into(logo23);

        LinearLayout klikQq = (LinearLayout) view.findViewById(R.id.klikQq);
        klikQq.setOnClickListener(this::openMenu359695);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("359695", "", klikQq));

        ImageView logo24 = (ImageView) view.findViewById(R.id.logoBolaEuro);
        Glide.with(this.getActivity()).load(R.drawable.euro)
                .override(144, 144).into(logo24);
        LinearLayout klikBolaEuro = (LinearLayout) view.findViewById(R.id.klikBolaEuro);
        klikBolaEuro.setOnClickListener(this::openMenu396431);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("396431", "", klikBolaEuro));

        ImageView logo25 = (ImageView) view.findViewById(R.id.logoABC);
        Glide.with(this.getActivity()).load(R.drawable.a_b_c)
                .override(144, 144).into(logo25);

        LinearLayout klikABC = (LinearLayout) view.findViewById(R.id.klikABC);
        klikABC.setOnClickListener(this::openMenu359687);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("359687", "", klikABC));

        ImageView logo26 = (ImageView) view.findViewById(R.id.logoLiveDuck);
        Glide.with(this.getActivity()).load(R.drawable.duck)
                .override(144, 144).into(logo26);

        LinearLayout klikLiveDuck = (LinearLayout) view.findViewById(R.id.klikLiveDuck);
        klikLiveDuck.setOnClickListener(this::openMenu359689);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("359689", "", klikLiveDuck));

        ImageView logo27 = (ImageView) view.findViewById(R.id.logoFish);
        Glide.with(this.getActivity()).load(R.drawable.fish)
                .override(144, 144).into(logo27);
        LinearLayout klikFish = (LinearLayout) view.findViewById(R.id.klikFish);
        klikFish.setOnClickListener(this::openMenu359690);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("359690", "", klikFish));

        ImageView logo28 = (ImageView) view.findViewById(R.id.logoRaja);
        Glide.with(this.getActivity()).load(R.drawable.raja)
                .override(144, 144).into(logo28);
        LinearLayout klikRaja = (LinearLayout) view.findViewById(R.id.klikRaja);
        klikRaja.setOnClickListener(this::openMenu359691);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("359691", "", klikRaja));

        ImageView logo29 = (ImageView) view.findViewById(R.id.logoSabung);
        Glide.with(this.getActivity()).load(R.drawable.ayam_jago)
                .override(144, 144).into(logo29);

        LinearLayout klikSabung = (LinearLayout) view.findViewById(R.id.klikSabung);
        klikSabung.setOnClickListener(this::openMenu364262);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("364262", "", klikSabung));

        ImageView logo30 = (ImageView) view.findViewById(R.id.logoSportBook);
        Glide.with(this.getActivity()).load(R.drawable.sportbook)
                .override(144, 144).into(logo30);
        LinearLayout klikSportBook = (LinearLayout) view.findViewById(R.id.klikSportBook);
        klikSportBook.setOnClickListener(this::openMenu376018);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("376018", "", klikSportBook));

        ImageView logo31 = (ImageView) view.findViewById(R.id.logoMPO2);
        Glide.with(this.getActivity()).load(R.drawable.mpo_2)
                .override(144, 144).into(logo31);

        LinearLayout klikMPO2 = (LinearLayout) view.findViewById(R.id.klikMPO2);
        klikMPO2.setOnClickListener(this::openMenu394006);
        menuItems.add(new com.quasarix.otoreport.library.MenuEntry("394006", "", klikMPO2));

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.bannerSlider);

        LinearLayout sliderDotspanel = (LinearLayout) view.findViewById(R.id.SliderDots);
        // Banners are only requested when the record has an idmem. The arguments give a code of
        // "2" for the request, a 4000 ms slide delay and an image width of 150 for the adapter.
        if (userData != null) {
            if (userData.get("idmem") != null) {
                loadBanners("2", viewPager, sliderDotspanel, 4000, 150);
            }
        }
        flashNewsText = (TextView) view.findViewById(R.id.flashNewsText);
        userSession = com.quasarix.otoreport.library.DatabaseHandler.getInstance(getActivity());
        // The record is read again after the banner request starts. The flash news and level below
        // come from this reload.
        this.userData = userSession.getUserDetails();

        // Each placeholder is replaced only when its key exists, and any other placeholder is left
        // in the text. For example, with saldo "5000" the text "Saldo: [saldo]" becomes "Saldo:
        // 5000". setSelected(true) is what a marquee-ellipsized TextView needs before it starts to
        // scroll.
        if (userData != null) {
            if (userData.get("flashnews") != null) {
                String flashnews = userData.get("flashnews").toString();
                if (userData.get("idmem") != null) {
                    flashnews = flashnews.replace("[idmember]", userData.get("idmem").toString());
                }
                if (userData.get("saldo") != null) {
                    flashnews = flashnews.replace("[saldo]", userData.get("saldo").toString());
                }
                if (userData.get("komisi") != null) {
                    flashnews = flashnews.replace("[komisi]", userData.get("komisi").toString());
                }
                if (userData.get("poin") != null) {
                    flashnews = flashnews.replace("[poin]", userData.get("poin").toString());
                }
                if (userData.get("nama") != null) {
                    flashnews = flashnews.replace("[nama]", userData.get("nama").toString());
                }
                flashNewsText.setText(flashnews);
                flashNewsText.setSelected(true);
                if (userData.get("level") != null) {
                    level = userData.get("level").toString();
                }
            }
        }
        // openMenuByCode clears the value to "" before navigating. A code is therefore acted on
        // once, even though LiveData hands its latest value to each new observer.
        mainViewModel.getMenuCode().observe(getViewLifecycleOwner(), given -> {
            openMenuByCode((String) given);
        });
        // A false value pauses the slider, and setAutoScroll schedules its own re-enable after 3
        // seconds.
        mainViewModel.getScrollEnabled().observe(getViewLifecycleOwner(), given -> {
            setAutoScroll((Boolean) given);
        });
    }


    /**
     * Required by View.OnClickListener. The tiles use their own listeners, so their clicks are
     * handled elsewhere.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores slide advancing, which onPause and onStop turned off. The loop itself is still
        // posting, so nothing needs restarting.
        autoScroll = true;
        userSession = com.quasarix.otoreport.library.DatabaseHandler.getInstance(getActivity());
        this.userData = userSession.getUserDetails();
        // This is the same placeholder substitution as in onViewCreated, run here so the ticker
        // reflects the record as it is on each resume. flashNewsText exists by now, because
        // onViewCreated runs before onResume.
        if (this.userData != null) {
            if (userData.get("flashnews") != null) {
                String flashnews = userData.get("flashnews").toString();
                if (userData.get("idmem") != null) {
                    flashnews = flashnews.replace("[idmember]", userData.get("idmem").toString());
                }
                if (userData.get("saldo") != null) {
                    flashnews = flashnews.replace("[saldo]", userData.get("saldo").toString());
                }
                if (userData.get("komisi") != null) {
                    flashnews = flashnews.replace("[komisi]", userData.get("komisi").toString());
                }
                if (userData.get("poin") != null) {
                    flashnews = flashnews.replace("[poin]", userData.get("poin").toString());
                }
                if (userData.get("nama") != null) {
                    flashnews = flashnews.replace("[nama]", userData.get("nama").toString());
                }
                flashNewsText.setText(flashnews);
                flashNewsText.setSelected(true);
                if (userData.get("level") != null) {
                    level = userData.get("level").toString();
                }
            }
        }

        // Each text is updated only when its key is present, so a missing value leaves the
        // previous text in place.
        if (userData != null) {
            if (userData.get("saldo") != null) {
                saldoText.setText(userData.get("saldo").toString());
            }
        }
        if (userData != null) {
            if (userData.get("komisi") != null) {
                komisiText.setText(userData.get("komisi").toString());
            }
        }

        if (userData != null) {
            if (userData.get("poin") != null) {
                poinText.setText(userData.get("poin").toString());
            }
        }

        // Menu visibility is only updated when a level is known. The level goes to containsCode
        // wrapped in pipes, so level 3 becomes "|3|".
        if (userData != null) {
            if (userData.get("level") != null) {
                level = userData.get("level").toString();
                // Every tile is set on each pass. A tile hidden for one level becomes visible
                // again if a later level no longer matches its code.
                for (int i = 0; i < menuItems.size(); i++) {
                    com.quasarix.otoreport.library.MenuEntry menuItem = (com.quasarix.otoreport.library.MenuEntry) menuItems.get(i);
                    boolean hidden = com.quasarix.otoreport.library.ServiceHelper.containsCode(menuItem.getCode(), "|" + level + "|");
                    View menuLayout = menuItem.getView();
                    if (hidden) {
                        menuLayout.setVisibility(View.GONE);
                    } else {
                        menuLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses advancing only. The loop keeps posting until onDestroy.
        autoScroll = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses advancing only. The loop keeps posting until onDestroy.
        autoScroll = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag before removing callbacks means a slide step that still runs cannot
        // change the page.
        autoScroll = false;
        // A null token removes every pending callback and message on mainHandler, including the
        // next slide step.
        mainHandler.removeCallbacksAndMessages(null);
    }

    boolean isHighMemoryDevice() {
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is in megabytes. Example: a device that is not flagged low-RAM and
        // reports 256 returns true, while one reporting 96 returns false.
        return !activityManager.isLowRamDevice() && activityManager.getMemoryClass() >= 128;
    }

    /**
     * Posts one slide step after delay ms on mainHandler. Each step posts the next one, so the
     * banner loop keeps running until onDestroy removes every mainHandler callback.
     */
    private void scheduleSlide(int delay, ViewPager viewPager, BannerAdapter adapter) {
        mainHandler.postDelayed(() -> slideBanner(viewPager, adapter, delay), delay);
    }

    /*
     * Membuat tanda titik pada ViewPager
     *
     * @param linearLayout - Layout tempat tanda titik diletakkan
     * @param jumlahitem - Jumlah tanda titik yang akan dibuat
     * @param posisi - Index tanda titik yang aktif
     * */
    final void buildIndicators(LinearLayout linearLayout, int jumlahitem, int posisi, ViewPager viewPager) {
        // Rebuilds the whole dot row on every call, which happens on each page change through
        // BannerPageListener. posisi must be less than jumlahitem, or the array index fails.
        ImageView[] dots = new ImageView[jumlahitem];
        //membuat tanda titik programmatically
        linearLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(getActivity());

            // The sizes and margins are raw pixels, not density-scaled, so the dots look smaller
            // on denser screens.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(25, 25));
            params.setMargins(10, 10, 10, 10);
            dots[i].setLayoutParams(params);
            dots[i].setImageResource(R.drawable.ic_noactive_dot);
            // A copy of i is needed because the lambda can only capture an effectively final
            // variable.
            int index = i;
            dots[i].setOnClickListener(view -> onIndicatorClick(viewPager, index, linearLayout, jumlahitem, view));
            linearLayout.addView(dots[i]);
        }
        // With zero items the loop makes no dots, and this guard avoids indexing an empty array.
        if (jumlahitem > 0) {
            dots[posisi].setImageResource(R.drawable.ic_active_dot);
        }
    }

    /* Mendapatkan lebar layar saat ini dalam pixel, dikurangi inset system bar pada API 30 ke atas
     *
     * @param activity - Activity induk tempat fragment ini berada
     * @return lebar layar saat ini dalam pixel
     * */
    public static int getScreenWidth(Activity activity) {
        // From API 30 the width comes from the current window bounds minus the system bar insets,
        // whether or not the bars are shown. Example: bounds 2340 wide with a 126 px bar on the
        // right give 2214. Older versions return the full display width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            Insets insets = windowMetrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            return windowMetrics.getBounds().width() - insets.left - insets.right;
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels;
        }
    }

    private void slideBanner(ViewPager viewPager, BannerAdapter adapter, int delay) {
        if (autoScroll) {
            // Example with 3 banners: from page 2 the next index is 3, which is not below 3, so
            // the pager wraps to page 0. With no banners, index 1 is at or past 0, so page 0 is
            // set.
            int currentItem = viewPager.getCurrentItem() + 1;
            int maxCount = adapter.getCount();
            viewPager.setCurrentItem(currentItem >= maxCount ? 0 : currentItem);
        }
        // The next step is posted even when autoScroll is false. A pause only skips the page
        // change, and the loop picks up again as soon as the flag is true.
        scheduleSlide(delay, viewPager, adapter);
    }

    private void openPlayStore(DialogInterface dialog, int id) {
        dialog.cancel();
        String packageName = getActivity().getPackageName();
        Intent storeIntent;
        // The market URI is tried first. If no activity can handle it, ActivityNotFoundException
        // triggers the web store URL for the same package.
        try {
            storeIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName));
            startActivity(storeIntent);
        } catch (ActivityNotFoundException anfe) {
            storeIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            startActivity(storeIntent);
        }
    }

    private void logoutAndRestart(DialogInterface dialog, int id) {
        dialog.cancel();
        // Sends logout=true as an extra for MainActivity to read.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("logout", true);
        startActivity(intent);
    }

    /**
     * Picks one of three outcomes from the reply. If "0001" is absent or "0102" is present, it
     * shows a dialog: an update-style dialog when "0101", "0102" and "0103" are all present, or a
     * logout dialog when "0103" is missing but "0001" equals "04". If "0001" is present and "0102"
     * is absent, it builds the banners. Example: {"0001":"04","0101":a,"0102":b} goes to the
     * logout dialog. Any exception is printed and swallowed, so a bad reply leaves the screen
     * unchanged.
     */
    private void showHomeResponse(JSONObject json, ViewPager viewPager, int lebargambar, LinearLayout linearLayout, int delay) {
        com.quasarix.otoreport.library.CryptoHelper crypto = new com.quasarix.otoreport.library.CryptoHelper();
        try {
            if (json != null) {
                if (json.isNull("0001") || !json.isNull("0102")) {
                    if (!json.isNull("0101") && !json.isNull("0102") && !json.isNull("0103")) {
                        // Each decrypted byte array is turned into a String with the platform
                        // default charset.
                        String judul = new String(crypto.decrypt(json.getString("0101"), ""));
                        String msg = new String(crypto.decrypt(json.getString("0102"), ""));
                        String buttonText = new String(crypto.decrypt(json.getString("0103"), ""));
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                .setTitle(judul)
                                .setMessage(msg)
                                .setPositiveButton(buttonText, (dialog, id) -> openPlayStore(dialog, id));
                        builder.show();
                    } else {
                        if (!json.isNull("0001") && !json.isNull("0101") && !json.isNull("0102")) {
                            // With "0001" present but no "0103" and a code other than "04",
                            // nothing is shown.
                            if (json.getString("0001").equals("04")) {
                                String judul = new String(crypto.decrypt(json.getString("0101"), ""));
                                String msg = new String(crypto.decrypt(json.getString("0102"), ""));
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                        .setTitle(judul)
                                        .setMessage(msg)
                                        .setPositiveButton(R.string.oke, (dialog, id) -> logoutAndRestart(dialog, id));
                                builder.show();
                            }
                        }
                    }
                } else {
                    // "0101" is first read as a string and checked with isValidJson before it is read
                    // as an array. The count in "1001" must also be above zero, or no banners are
                    // set.
                    String result = json.getString("0101");
                    if (new com.quasarix.otoreport.library.ServiceHelper().isValidJson(result)) {
                        if (json.getInt("1001") > 0) {
                            // Each item needs "gambar", "jenis" and "linkweb", and linkweb is
                            // stored under "link". A missing key throws JSONException, which drops
                            // the whole list, not just that item.
                            ArrayList sliders = new ArrayList();
                            JSONArray sliderObject = json.getJSONArray("0101");
                            if (sliderObject.length() > 0) {
                                for (int i = 0; i < sliderObject.length(); i++) {
                                    JSONObject item = sliderObject.getJSONObject(i);
                                    HashMap map = new HashMap();
                                    map.put("gambar", item.getString("gambar"));
                                    map.put("jenis", item.getString("jenis"));
                                    map.put("link", item.getString("linkweb"));
                                    sliders.add(map);
                                }
                            }
                            if (viewPager != null) {
                                BannerAdapter bannerAdapter = new BannerAdapter(getActivity(), sliders, lebargambar, mainViewModel);
                                viewPager.setAdapter(bannerAdapter);
                                // The pager starts on the first banner, which matches the active
                                // dot drawn at index 0 just below.
                                viewPager.setCurrentItem(0);
                                if (linearLayout != null) {
                                    buildIndicators(linearLayout, bannerAdapter.getCount(), 0, viewPager);
                                    // The dots are built once here and then kept in sync by
                                    // BannerPageListener on each selection.
                                    viewPager.addOnPageChangeListener(new BannerPageListener(this, linearLayout, bannerAdapter, viewPager));
                                }
                                // Starts the self-reposting slide loop, which runs until onDestroy
                                // clears mainHandler.
                                scheduleSlide(delay, viewPager, bannerAdapter);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postHomeResponse(ViewPager viewPager, int lebargambar, LinearLayout linearLayout, int delay, JSONObject json) {
        // Runs the dialogs and view updates on the UI thread, whichever thread delivers the
        // result. A fragment that has left its activity before the reply came drops it.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showHomeResponse(json, viewPager, lebargambar, linearLayout, delay));
        }
    }

    private void loadBanners(String jenis, ViewPager viewPager, LinearLayout linearLayout, int delay, int lebargambar) {
        // The request runs through AsyncRunner, and its JSONObject result is passed on to
        // postHomeResponse.
        Callable homeData = new HomeDataCallable(jenis);
        (new com.quasarix.otoreport.library.AsyncRunner()).executeAsync(homeData, given -> postHomeResponse(viewPager, lebargambar, linearLayout, delay, (JSONObject) given));
    }

    /**
     * call() collects the member id, the stored "regID" value and, if both permissions are
     * granted, GSM cell data. It passes these to fetchList with kind "sldr2" and the menu code
     * given at construction. It also overwrites the fragment's userSession field.
     */
    class HomeDataCallable implements Callable {
        private String menuCode;

        public HomeDataCallable(String menuId) {
            this.menuCode = menuId;
        }

        @Override
        public JSONObject call() {
            // Stays "" when there is no record or no idmem, and is sent as is.
            String idMember = "";
            userSession = com.quasarix.otoreport.library.DatabaseHandler.getInstance(getActivity());
            HashMap userData = userSession.getUserDetails();
            if (userData != null) {
                if (userData.get("idmem") != null) {
                    idMember = userData.get("idmem").toString();
                }
            }
            com.quasarix.otoreport.library.ServiceHelper otoReport = new com.quasarix.otoreport.library.ServiceHelper();
            SharedPreferences prefReg = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String usergcm = prefReg.getString("regID", null);
            int permissionCoarse = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
            int permissionPhone = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
            // Without both permissions, or on a phone that is not GSM, the request carries cid and
            // lac of 0 and empty mcc and mnc.
            int cid = 0;
            int lac = 0;
            String mcc = "";
            String mnc = "";
            if (permissionCoarse == PackageManager.PERMISSION_GRANTED && permissionPhone == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                final int phoneType = tm.getPhoneType();

                switch (phoneType) {
                    case (TelephonyManager.PHONE_TYPE_CDMA):
                        break;
                    case (TelephonyManager.PHONE_TYPE_GSM):
                        // get the mcc + mnc
                        String networkOperator = tm.getNetworkOperator();
                        // Example: an operator string of "12345" gives mcc "123" and mnc "45". A
                        // string of exactly "123" gives mcc "123" and mnc "".
                        if (networkOperator != null && !networkOperator.equals("")) {
                            GsmCellLocation loc = (GsmCellLocation) tm.getCellLocation();
                            if (loc != null) {
                                cid = loc.getCid();
                                // Only the low 16 bits are kept. For example, -1 & 0xffff is
                                // 65535. The cid is not masked, so -1 stays -1.
                                lac = loc.getLac() & 0xffff;
                                if (networkOperator.length() >= 3) {
                                    mcc = networkOperator.substring(0, 3);
                                    mnc = networkOperator.substring(3);
                                } else {
                                    mcc = "";
                                    mnc = "";
                                }
                            }
                        }
                        break;
                    case (TelephonyManager.PHONE_TYPE_NONE):
                        break;
                }
            }
            final String cellid = Integer.toString(cid);
            final String lacd = Integer.toString(lac);
            String kind = "sldr2";
            // Whatever fetchList returns, including null, is passed on to postHomeResponse.
            // showHomeResponse does nothing with a null reply.
            JSONObject json = otoReport.fetchList(idMember, usergcm, kind, "", "", menuCode, "", cellid, lacd, mcc, mnc);
            return json;
        }
    }

    /**
     * Rebuilding here updates the dots even when the clicked dot is the current page, where the
     * pager reports no selection. When the page does change, BannerPageListener rebuilds them as
     * well.
     */
    private void onIndicatorClick(ViewPager viewPager, int i, LinearLayout linearLayout, int jumlahGambar, View view) {
        viewPager.setCurrentItem(i);
        buildIndicators(linearLayout, jumlahGambar, i, viewPager);
    }

    private void updateUserInfo(Boolean result) {
        // Only a true value triggers the refresh, so the false set below does not start it again.
        if (result) {
            userSession = com.quasarix.otoreport.library.DatabaseHandler.getInstance(getActivity());
            userData = userSession.getUserDetails();

            if (userData != null) {
                if (userData.get("saldo") != null) {
                    saldoText.setText(userData.get("saldo").toString());
                    // Level is only refreshed when saldo is present, and it is then assumed to
                    // exist. If level was never set, the visibility pattern below is "|null|".
                    level = userData.get("level").toString();
                }
            }
            if (userData != null) {
                if (userData.get("komisi") != null) {
                    komisiText.setText(userData.get("komisi").toString());
                }
            }
            // Resetting the flag makes the next balance change observable again. The false it
            // emits is ignored by the check above.
            balanceViewModel.setBalanceChanged(false);
            // This is the same visibility pass as in onResume, so tiles follow a level change
            // without waiting for a resume.
            for (int i = 0; i < menuItems.size(); i++) {
                com.quasarix.otoreport.library.MenuEntry menuItem = (com.quasarix.otoreport.library.MenuEntry) menuItems.get(i);
                boolean hidden = com.quasarix.otoreport.library.ServiceHelper.containsCode(menuItem.getCode(), "|" + level + "|");
                View menuLayout = menuItem.getView();
                if (hidden) {
                    menuLayout.setVisibility(View.GONE);
                } else {
                    menuLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Each openMenu method has the View.OnClickListener shape needed for the method references
     * above and passes a fixed code to MenuNavigator. Each code matches the MenuEntry registered
     * for the same tile.
     */
    private void openMenu359684(View view) {
        menuNavigator.openMenuItem("359684");
    }

    private void openMenu370282(View view) {
        menuNavigator.openMenuItem("370282");
    }

    private void openMenu359770(View view) {
        menuNavigator.openMenuItem("359770");
    }

    private void openMenu359771(View view) {
        menuNavigator.openMenuItem("359771");
    }

    private void openMenu359772(View view) {
        menuNavigator.openMenuItem("359772");
    }

    private void openMenu359774(View view) {
        menuNavigator.openMenuItem("359774");
    }

    private void openMenu359777(View view) {
        menuNavigator.openMenuItem("359777");
    }

    private void openMenu359763(View view) {
        menuNavigator.openMenuItem("359763");
    }

    private void openMenu359762(View view) {
        menuNavigator.openMenuItem("359762");
    }

    private void openMenu359764(View view) {
        menuNavigator.openMenuItem("359764");
    }

    private void openMenu370501(View view) {
        menuNavigator.openMenuItem("370501");
    }

    private void openMenu359789(View view) {
        menuNavigator.openMenuItem("359789");
    }

    private void openMenu359694(View view) {
        menuNavigator.openMenuItem("359694");
    }

    private void openMenu359695(View view) {
        menuNavigator.openMenuItem("359695");
    }

    private void openMenu396431(View view) {
        menuNavigator.openMenuItem("396431");
    }

    private void openMenu359687(View view) {
        menuNavigator.openMenuItem("359687");
    }

    private void openMenu359689(View view) {
        menuNavigator.openMenuItem("359689");
    }

    private void openMenu359690(View view) {
        menuNavigator.openMenuItem("359690");
    }

    private void openMenu359691(View view) {
        menuNavigator.openMenuItem("359691");
    }

    private void openMenu364262(View view) {
        menuNavigator.openMenuItem("364262");
    }

    private void openMenu376018(View view) {
        menuNavigator.openMenuItem("376018");
    }

    private void openMenu394006(View view) {
        menuNavigator.openMenuItem("394006");
    }

    private void openMenu359685(View view) {
        menuNavigator.openMenuItem("359685");
    }

    private void openMenuByCode(String menuCode) {
        // Null and "" are ignored. Since the value is cleared to "" before navigating, the extra
        // observer call that clearing triggers does nothing.
        if (menuCode != null && !menuCode.equals("")) {
            mainViewModel.setMenuCode(""); // reset viewmodel to empty
            menuNavigator.openMenuItem(menuCode);
        }
    }

    private void resetPromptFlag() {
        // Setting the view model value to true reaches setAutoScroll(true) through the observer,
        // which also cancels and clears slideHandler.
        mainViewModel.setScrollEnabled(true);
    }

    /**
     * A true value resumes sliding and cancels any pending re-enable. A false value pauses sliding
     * and starts a 3 second timer only if none is pending, so repeated false values do not push it
     * back. Example: false at 0 s and again at 1 s still re-enable at 3 s.
     */
    private void setAutoScroll(Boolean result) {
        if (result) {
            autoScroll = true;
            if (slideHandler != null) {
                slideHandler.removeCallbacksAndMessages(null);
                slideHandler = null;
            }
        } else {
            autoScroll = false;
            // setelah 3 detik, status scroll di viewmodel diaktifkan kembali
            if (slideHandler == null) {
                slideHandler = new Handler(Looper.getMainLooper());
                slideHandler.postDelayed(this::resetPromptFlag, 3000);
            }
        }
    }

    /**
     * These follow the same pattern as the tile methods above, one code per tile.
     */
    private void openMenu406418(View view) {
        menuNavigator.openMenuItem("406418");
    }

    private void openMenu359686(View view) {
        menuNavigator.openMenuItem("359686");
    }

    private void openMenu359688(View view) {
        menuNavigator.openMenuItem("359688");
    }

    private void openMenu362588(View view) {
        menuNavigator.openMenuItem("362588");
    }

    private void openMenu422991(View view) {
        menuNavigator.openMenuItem("422991");
    }

    private void openMenu368379(View view) {
        menuNavigator.openMenuItem("368379");
    }
}
