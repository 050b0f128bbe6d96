/*
 * Maps a menu id to a navigation action: openMenuItem walks one if-else chain of literal ids and,
 * on an exact match, starts a screen with fixed extras, opens a link, restarts MainActivity or
 * passes through an app-lock gate. The stored activity and schedule mode are the only fields any
 * method reads. The lock path runs showPasswordDialog, then checkPassword on submit. A match opens
 * SettingsActivity; a mismatch shows an error dialog that either reopens the prompt through
 * retryPasswordPrompt or restarts MainActivity through restartMain, the same restart exitToMain
 * does. Calls belong on a live activity's main thread, since each builds dialogs or starts
 * activities.
 */
package app.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.quasarix.otoreport.CekSaldoActivity;
import com.quasarix.otoreport.DaftarkanAgenActivity;
import com.quasarix.otoreport.HistoryInboxActivity;
import com.quasarix.otoreport.HistoryMutasiActivity;
import com.quasarix.otoreport.HistoryTrxActivity;
import com.quasarix.otoreport.IsiPulsaActivity;
import com.quasarix.otoreport.ListDownlineActivity;
import com.quasarix.otoreport.ListPengirim;
import com.quasarix.otoreport.MainActivity;
import com.quasarix.otoreport.PilihKategoriActivity;
import com.quasarix.otoreport.PilihProdukActivity;
import com.quasarix.otoreport.PriceListActivity;
import com.quasarix.otoreport.R;
import com.quasarix.otoreport.Settings2Activity;
import com.quasarix.otoreport.SettingsActivity;
import com.quasarix.otoreport.StrukActivity;
import com.quasarix.otoreport.TiketDepositActivity;
import com.quasarix.otoreport.TransaksiDownlineActivity;
import com.quasarix.otoreport.TransferSaldoActivity;
import com.quasarix.otoreport.WebViewActivity;

import java.util.HashMap;

// require to mapping from menu id to java class
public class MenuNavigator {
    /**
     * Every intent, dialog and preference read below uses this activity, so calls only make sense
     * while it is alive and showing.
     */
    Activity activity;
    HashMap params;
    /**
     * Set once by a constructor and never reassigned, so every product intent one instance builds
     * carries the same modejadwal; a different mode needs a new MenuNavigator.
     */
    String scheduleMode;

    /**
     * Defaults the schedule mode to "0". That value goes out as the "modejadwal" extra of every
     * product screen.
     */
    public MenuNavigator(Activity c, HashMap p) {
        // Stored without a check; a null activity is only noticed later, when a method first
        // builds an intent or a dialog from it and throws.
        activity = c;
        params = p;
        // "0" is a String, the same type the three-argument constructor takes, so modejadwal
        // always arrives as a String extra whichever constructor was used.
        scheduleMode = "0";
    }

    /**
     * schm is forwarded unchanged as "modejadwal". Nothing here checks or parses it, so a null
     * passes through as a null extra.
     */
    public MenuNavigator(Activity c, HashMap p, String schm) {
        activity = c;
        params = p;
        scheduleMode = schm;
    }


    /**
     * Shows the app-lock password prompt. Because it is not cancelable, back press and outside
     * taps do nothing. The only ways out are its two buttons: one runs checkPassword, the other
     * restarts MainActivity with "keluar" set.
     */
    public void showPasswordDialog()
    {
        //inflate layout password dialog
        LayoutInflater li = LayoutInflater.from(activity);
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied; the dialog provides the container once setView attaches the view.
        View dialogView = li.inflate(R.layout.password, null);

        //use AlertDialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        // setView has to run before create, because create builds the dialog from the builder's
        // settings at that moment.
        alertDialogBuilder.setView(dialogView);

        // Looked up in dialogView because the field lives in the dialog layout, not in the
        // activity's content view.
        final EditText edtpassword = (EditText) dialogView
                .findViewById(R.id.password);

        // Button roles follow the handlers, not the labels: the negative button, captioned by
        // R.string.lupapassword, submits the typed password, and the positive button captioned
        // "Cancel" leaves the lock. AlertDialog closes a dialog after any of these buttons runs
        // its handler, so the prompt is already gone when the error dialog or settings appears.
        alertDialogBuilder
                .setCancelable(false)
                .setNegativeButton(activity.getString(R.string.lupapassword),
                        (dialog, id) -> {
                            // The text is read when the button is pressed, so whatever is in the
                            // field at that moment is what gets compared.
                            checkPassword(edtpassword, dialog, id);


                        })
                .setPositiveButton("Cancel", (dialog, id) -> exitToMain(dialog, id));


        // Each call builds and shows a separate dialog, and no reference to it is kept, so nothing
        // but its own buttons can close it.
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /*
        menu navigator: opens the screen or link bound to a menu id
     */
    public void openMenuItem(String xtarget)
    {
        // An empty id does nothing, and a null id throws NullPointerException at this equals call.
        // An id that matches no branch also falls through silently, so a menu entry with a
        // mistyped id just does nothing.
        if (!xtarget.equals(""))
        {
            // Each branch builds a fresh intent and nothing carries over between branches, so
            // every extra a screen needs must be set inside that branch.
            Intent intent;

            // Matching is String.equals, so an id must be exact: " 359684" with a leading space or
            // "SIDEMENU28079" in upper case matches nothing. Each of the 56 ids appears in only
            // one condition, so branch order never changes which action runs; it only sets how
            // many comparisons happen first. Example: "359699" fails the first 30 tests and
            // matches the 31st, opening TransferSaldoActivity.
            if (xtarget.equals("359684"))
            {
                // The product branches down to CBN all send the same fourteen String extras:
                // jenis, title, descnotujuan, styleinput, titlenoenduser, textnoenduser,
                // styleinputenduser, titleqty, textqty, styleinputqty, flowmenu, subkategori,
                // tujuan and modejadwal. Flags such as "0" and "1" are Strings, not ints. When
                // adding a branch, copy a whole existing one so the key set and types stay
                // identical.
                intent = new Intent(activity, IsiPulsaActivity.class);
                // jenis differs in every one of the 29 product branches, which makes it the only
                // product extra that alone tells any two of them apart; title comes close but is
                // empty in one branch.
                intent.putExtra("jenis", "PULSAREG");
                // Titles here are string literals rather than resources, so they stay the same
                // under any device language, unlike the dialog texts this class reads through
                // getString.
                intent.putExtra("title", "Pulsa Reguler");
                // descnotujuan is free text passed verbatim, not a code. It is "Nomor Tujuan:" in
                // most branches, "ID Pelanggan:" in four, "Nomor Rekening:" in four, and a one-off
                // wording in a few others.
                intent.putExtra("descnotujuan", "Nomor Tujuan:");
                // styleinput, styleinputenduser, styleinputqty and subkategori are "0" in every
                // product branch and tujuan is always ""; only jenis, title, descnotujuan, the
                // four buyer and quantity texts and flowmenu differ from branch to branch.
                intent.putExtra("styleinput", "0");
                // The buyer-phone and quantity texts come as a group: across the product branches
                // all four are "" together (ten branches, this one included) or all four carry the
                // same shared wording (the other nineteen). Empty strings are sent rather than
                // leaving the keys out, so getStringExtra returns "" and not null for them.
                intent.putExtra("titlenoenduser", "");
                intent.putExtra("textnoenduser", "");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "");
                intent.putExtra("textqty", "");
                intent.putExtra("styleinputqty", "0");
                // flowmenu varies by branch: "1" for most IsiPulsaActivity entries, "2" for the
                // PilihProdukActivity entry, "4" for both PilihKategoriActivity entries and "5"
                // for PAKETDATA. It does not follow from the target class, since PAKETDATA opens
                // IsiPulsaActivity like the "1" entries but sends "5".
                intent.putExtra("flowmenu", "1");
                // subkategori stays "0" even in the branches that open PilihKategoriActivity, so
                // it never varies with the target screen.
                intent.putExtra("subkategori", "0");
                // tujuan is "" in every branch, so no menu id here pre-fills a destination value.
                intent.putExtra("tujuan", "");
                // This is the only per-instance value in the product extras; every other value in
                // these branches is a constant.
                intent.putExtra("modejadwal", scheduleMode);
                // startActivity returns at once and the new screen appears afterwards, so the
                // calling screen is still in place when openMenuItem returns.
                activity.startActivity(intent);
            }
            else if (xtarget.equals("368379"))
            {
                // The one branch that opens PilihProdukActivity. It still sends the full product
                // extra set.
                intent = new Intent(activity, PilihProdukActivity.class);
                intent.putExtra("jenis", "TOPALFA");
                intent.putExtra("title", "Topup Deposit");
                // This descnotujuan, like the one in the 370282 branch, is a full sentence rather
                // than a short prompt ending in a colon; both are passed through unchanged.
                intent.putExtra("descnotujuan", "Nomor HP Terdaftar : Admin Alfamart 1.200 per transaksi");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "Nomor HP Pembeli");
                intent.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "2");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                // scheduleMode reaches PilihProdukActivity here as well, so the constructor's mode
                // applies to this screen exactly as to the IsiPulsaActivity entries.
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("370282"))
            {
                // Its buyer and quantity texts match the 368379 branch word for word, yet it opens
                // IsiPulsaActivity with flowmenu "1" instead of PilihProdukActivity with "2".
                intent = new Intent(activity, IsiPulsaActivity.class);
                intent.putExtra("jenis", "TOPINDO");
                intent.putExtra("title", "Top Indomaret");
                intent.putExtra("descnotujuan", "Nomor Terdaftar: Admin Indomaret 1% dari jumlah deposit");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "Nomor HP Pembeli");
                intent.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "1");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359686"))
            {
                // Shares the empty buyer and quantity texts and the "Nomor Tujuan:" prompt with
                // 359684; only jenis and title differ.
                intent = new Intent(activity, IsiPulsaActivity.class);
                intent.putExtra("jenis", "TELPSMS");
                // The title holds the literal "&amp;" sequence. putExtra stores the string exactly
                // as given, so the screen receives those characters unchanged.
                intent.putExtra("title", "Telpon &amp; SMS");
                intent.putExtra("descnotujuan", "Nomor Tujuan:");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "");
                intent.putExtra("textnoenduser", "");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "");
                intent.putExtra("textqty", "");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "1");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("406418"))
            {
                // Both PilihKategoriActivity branches, VOCFISIK here and GAME below, use flowmenu
                // "4".
                intent = new Intent(activity, PilihKategoriActivity.class);
                intent.putExtra("jenis", "VOCFISIK");
                intent.putExtra("title", "Voucher Fisik");
                intent.putExtra("descnotujuan", "Nomor Tujuan:");
                intent.putExtra("styleinput", "0");
                // Although it opens a category picker, this branch still sends the filled
                // buyer-phone and quantity texts, and it matches the 362588 branch in every extra
                // except jenis and title.
                intent.putExtra("titlenoenduser", "Nomor HP Pembeli");
                intent.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "4");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359685"))
            {
                intent = new Intent(activity, IsiPulsaActivity.class);
                // Apart from jenis, title and flowmenu, every extra matches the 359684 branch,
                // including the empty buyer and quantity texts.
                intent.putExtra("jenis", "PAKETDATA");
                intent.putExtra("title", "Paket Data");
                intent.putExtra("descnotujuan", "Nomor Tujuan:");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "");
                intent.putExtra("textnoenduser", "");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "");
                intent.putExtra("textqty", "");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "5");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359789"))
            {
                intent = new Intent(activity, IsiPulsaActivity.class);
                // Same "Nomor Tujuan:" prompt as 359684, but this branch sends the filled
                // buyer-phone and quantity texts, so the two differ in more than jenis and title.
                intent.putExtra("jenis", "PULSATRF");
                intent.putExtra("title", "Pulsa Transfer");
                intent.putExtra("descnotujuan", "Nomor Tujuan:");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "Nomor HP Pembeli");
                intent.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "1");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("362588"))
            {
                intent = new Intent(activity, PilihKategoriActivity.class);
                intent.putExtra("jenis", "GAME");
                intent.putExtra("title", "Hiburan");
                intent.putExtra("descnotujuan", "Nomor Tujuan:");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "Nomor HP Pembeli");
                intent.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "4");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("422991"))
            {
                intent = new Intent(activity, IsiPulsaActivity.class);
                intent.putExtra("jenis", "UVTRI");
                // This is the only product branch whose title is "", so title alone cannot
                // identify it.
                intent.putExtra("title", "");
                // No other branch sends this prompt.
                intent.putExtra("descnotujuan", "Nomor Seri Voucher:");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "Nomor HP Pembeli");
                intent.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "1");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359688"))
            {
                intent = new Intent(activity, IsiPulsaActivity.class);
                // Apart from jenis and title this branch matches 359687 exactly: the same "ID
                // Pelanggan:" prompt, empty buyer and quantity texts and flowmenu "1".
                intent.putExtra("jenis", "PLNTOKEN");
                intent.putExtra("title", "Token PLN");
                intent.putExtra("descnotujuan", "ID Pelanggan:");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "");
                intent.putExtra("textnoenduser", "");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "");
                intent.putExtra("textqty", "");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "1");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359770"))
            {
                intent = new Intent(activity, IsiPulsaActivity.class);
                // The branches for 359770, 359771, 359772 and 359774 send identical extras except
                // jenis and title; all four use the "Nomor Rekening:" prompt with the filled
                // texts.
                intent.putExtra("jenis", "TRFBCA");
                intent.putExtra("title", "BCA");
                intent.putExtra("descnotujuan", "Nomor Rekening:");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "Nomor HP Pembeli");
                intent.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "1");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359771"))
            {
                intent = new Intent(activity, IsiPulsaActivity.class);
                intent.putExtra("jenis", "TRFBNI");
                intent.putExtra("title", "BNI");
                intent.putExtra("descnotujuan", "Nomor Rekening:");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "Nomor HP Pembeli");
                intent.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "1");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359772"))
            {
                intent = new Intent(activity, IsiPulsaActivity.class);
                intent.putExtra("jenis", "TRFBRI");
                intent.putExtra("title", "BRI");
                intent.putExtra("descnotujuan", "Nomor Rekening:");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "Nomor HP Pembeli");
                intent.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "1");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359774"))
            {
                intent = new Intent(activity, IsiPulsaActivity.class);
                intent.putExtra("jenis", "TRFMANDIRI");
                intent.putExtra("title", "MANDIRI");
                intent.putExtra("descnotujuan", "Nomor Rekening:");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "Nomor HP Pembeli");
                intent.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "1");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359777"))
            {
                // This branch and those for 359763, 359762 and 359764 send a title equal to jenis
                // and otherwise the same values, so a new entry of this kind differs only in those
                // two strings and its id.
                intent = new Intent(activity, IsiPulsaActivity.class);
                intent.putExtra("jenis", "DANA");
                intent.putExtra("title", "DANA");
                intent.putExtra("descnotujuan", "Nomor Tujuan:");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "Nomor HP Pembeli");
                intent.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "1");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359763"))
            {
                intent = new Intent(activity, IsiPulsaActivity.class);
                intent.putExtra("jenis", "SHOPEEPAY");
                intent.putExtra("title", "SHOPEEPAY");
                intent.putExtra("descnotujuan", "Nomor Tujuan:");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "Nomor HP Pembeli");
                intent.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "1");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359762"))
            {
                intent = new Intent(activity, IsiPulsaActivity.class);
                intent.putExtra("jenis", "OVO");
                intent.putExtra("title", "OVO");
                intent.putExtra("descnotujuan", "Nomor Tujuan:");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "Nomor HP Pembeli");
                intent.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "1");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359764"))
            {
                intent = new Intent(activity, IsiPulsaActivity.class);
                intent.putExtra("jenis", "GOPAY");
                intent.putExtra("title", "GOPAY");
                intent.putExtra("descnotujuan", "Nomor Tujuan:");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "Nomor HP Pembeli");
                intent.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "1");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }

            /* Kategori Transaksi Online Lainnya */

            else if (xtarget.equals("370501"))
            {
                // Matches the four branches starting at 359777 on every value except jenis and
                // title, and here those two differ from each other in letter case.
                intent = new Intent(activity, IsiPulsaActivity.class);
                intent.putExtra("jenis", "LINKAJA");
                intent.putExtra("title", "LinkAJa");
                intent.putExtra("descnotujuan", "Nomor Tujuan:");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "Nomor HP Pembeli");
                intent.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "1");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359694"))
            {
                // This branch and 359695 carry empty buyer and quantity texts, while 396431, the
                // third entry under the same heading, sends the filled ones.
                intent = new Intent(activity, IsiPulsaActivity.class);
                intent.putExtra("jenis", "GOJEKDRIVER");
                intent.putExtra("title", "GOJEK DRIVER");
                intent.putExtra("descnotujuan", "Nomor Tujuan:");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "");
                intent.putExtra("textnoenduser", "");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "");
                intent.putExtra("textqty", "");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "1");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359695"))
            {
                intent = new Intent(activity, IsiPulsaActivity.class);
                // jenis is not derived from title: here jenis is a shorter string than title, so
                // editing one never updates the other.
                intent.putExtra("jenis", "GRAB");
                intent.putExtra("title", "GRAB DRIVER");
                intent.putExtra("descnotujuan", "Nomor Tujuan:");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "");
                intent.putExtra("textnoenduser", "");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "");
                intent.putExtra("textqty", "");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "1");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("396431"))
            {
                intent = new Intent(activity, IsiPulsaActivity.class);
                intent.putExtra("jenis", "MAXIMDRIVER");
                intent.putExtra("title", "Maxim Driver");
                intent.putExtra("descnotujuan", "Nomor Tujuan:");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "Nomor HP Pembeli");
                intent.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "1");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }

            /* Kategori Tagihan Online */

            else if (xtarget.equals("359687"))
            {
                // The first four entries under this heading, 359687 to 359691, send empty buyer
                // and quantity texts; the last three, 394006, 364262 and 376018, send the filled
                // ones.
                intent = new Intent(activity, IsiPulsaActivity.class);
                intent.putExtra("jenis", "PLNPASCA");
                intent.putExtra("title", "Tagihan PLN");
                intent.putExtra("descnotujuan", "ID Pelanggan:");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "");
                intent.putExtra("textnoenduser", "");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "");
                intent.putExtra("textqty", "");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "1");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359689"))
            {
                // This branch has a prompt of its own, while the branches for 359687, 359690 and
                // 359691 all use "ID Pelanggan:".
                intent = new Intent(activity, IsiPulsaActivity.class);
                intent.putExtra("jenis", "TELKOM");
                intent.putExtra("title", "Telkom");
                intent.putExtra("descnotujuan", "Nomor Telkom:");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "");
                intent.putExtra("textnoenduser", "");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "");
                intent.putExtra("textqty", "");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "1");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359690"))
            {
                // Same as 359687 and 359691 apart from jenis and title.
                intent = new Intent(activity, IsiPulsaActivity.class);
                intent.putExtra("jenis", "PDAM");
                intent.putExtra("title", "PDAM");
                intent.putExtra("descnotujuan", "ID Pelanggan:");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "");
                intent.putExtra("textnoenduser", "");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "");
                intent.putExtra("textqty", "");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "1");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359691"))
            {
                intent = new Intent(activity, IsiPulsaActivity.class);
                intent.putExtra("jenis", "BPJS");
                intent.putExtra("title", "BPJS");
                intent.putExtra("descnotujuan", "ID Pelanggan:");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "");
                intent.putExtra("textnoenduser", "");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "");
                intent.putExtra("textqty", "");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "1");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("394006"))
            {
                intent = new Intent(activity, IsiPulsaActivity.class);
                intent.putExtra("jenis", "MYREP");
                intent.putExtra("title", "My Republic");
                // Passed verbatim, including the space before the colon that no other prompt in
                // this method has.
                intent.putExtra("descnotujuan", "Nomor ID :");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "Nomor HP Pembeli");
                intent.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "1");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("364262"))
            {
                // Identical to the 376018 branch except for jenis and title.
                intent = new Intent(activity, IsiPulsaActivity.class);
                intent.putExtra("jenis", "ICON");
                intent.putExtra("title", "Iconnet");
                intent.putExtra("descnotujuan", "Nomor Tujuan:");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "Nomor HP Pembeli");
                intent.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "1");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("376018"))
            {
                intent = new Intent(activity, IsiPulsaActivity.class);
                intent.putExtra("jenis", "CBN");
                intent.putExtra("title", "CBN");
                intent.putExtra("descnotujuan", "Nomor Tujuan:");
                intent.putExtra("styleinput", "0");
                intent.putExtra("titlenoenduser", "Nomor HP Pembeli");
                intent.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                intent.putExtra("styleinputenduser", "0");
                intent.putExtra("titleqty", "Tentukan Jumlah");
                intent.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                intent.putExtra("styleinputqty", "0");
                intent.putExtra("flowmenu", "1");
                intent.putExtra("subkategori", "0");
                intent.putExtra("tujuan", "");
                intent.putExtra("modejadwal", scheduleMode);
                activity.startActivity(intent);
            }

            /* Menu lainnya */
            else if (xtarget.equals("359698"))
            {

                // The screens from here on take only "title" and "jenis". jenis is empty except
                // where one activity serves several ids.
                intent = new Intent(activity, TiketDepositActivity.class);
                intent.putExtra("title", "Tambah Saldo");
                // jenis is sent as "" rather than left out, so every screen in this group receives
                // both keys and getStringExtra("jenis") there returns "" instead of null.
                intent.putExtra("jenis", "");
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359699"))
            {

                // Opens the same screen with the same extras as "sidemenu28079", so change the two
                // together.
                intent = new Intent(activity, TransferSaldoActivity.class);
                intent.putExtra("title", "Transfer Saldo");
                intent.putExtra("jenis", "");
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359700"))
            {

                // Opens the same screen with the same extras as "sidemenu28080", so change the two
                // together.
                intent = new Intent(activity, DaftarkanAgenActivity.class);
                intent.putExtra("title", "Daftarkan Agen");
                intent.putExtra("jenis", "");
                activity.startActivity(intent);
            }
            else if (xtarget.equals("sidemenu28079")) // id transfersaldo
            {
                // The side-menu ids go through the same equals chain as the numeric ones, and
                // nothing here records which menu a tap came from, so a pair of duplicated
                // branches gives identical results.
                intent = new Intent(activity, TransferSaldoActivity.class);
                intent.putExtra("title", "Transfer Saldo");
                intent.putExtra("jenis", "");
                activity.startActivity(intent);
            }
            else if (xtarget.equals("sidemenu28081")) // id pengirim terdaftar
            {
                // ListPengirim is reached only through this side-menu id; no numeric id in this
                // method maps to it.
                intent = new Intent(activity, ListPengirim.class);
                intent.putExtra("title", "Pengirim Terdaftar");
                intent.putExtra("jenis", "");
                activity.startActivity(intent);
            }
            else if (xtarget.equals("sidemenu28080")) // id daftarkan agen
            {

                intent = new Intent(activity, DaftarkanAgenActivity.class);
                intent.putExtra("title", "Daftarkan Agen");
                intent.putExtra("jenis", "");
                activity.startActivity(intent);
            }

            else if (xtarget.equals("359708"))
            {
                // HistoryMutasiActivity serves three ids (359708, 359709, 359714), told apart only
                // by "jenis": "transfersaldo", "tukarkomisi" and "tambahsaldo". All three send an
                // empty title.
                intent = new Intent(activity, HistoryMutasiActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("jenis", "transfersaldo");
                activity.startActivity(intent);
            }

            else if (xtarget.equals("359709"))
            {
                intent = new Intent(activity, HistoryMutasiActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("jenis", "tukarkomisi");
                activity.startActivity(intent);
            }

            else if (xtarget.equals("359703"))
            {

                intent = new Intent(activity, ListDownlineActivity.class);
                // ListDownlineActivity, and TransaksiDownlineActivity at 359707, each have exactly
                // one id here, so removing that branch leaves the screen unreachable from this
                // method.
                intent.putExtra("title", "List Downline");
                intent.putExtra("jenis", "");
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359707"))
            {

                intent = new Intent(activity, TransaksiDownlineActivity.class);
                intent.putExtra("title", "Jml Transaksi Downline");
                intent.putExtra("jenis", "");
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359704"))
            {
                // App-lock gate for settings. The prompt appears only when "gunakanapplock" is
                // true and "setpassword" is non-null and non-empty. Missing keys read as false and
                // null, so without stored values this goes straight to settings.
                SharedPreferences sp = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity);
                // getBoolean and getString throw ClassCastException when the stored value has
                // another type, so "gunakanapplock" must be saved as a boolean and "setpassword"
                // as a String wherever they are written.
                boolean gunakanapplock = sp.getBoolean("gunakanapplock", false);
                // The null default lets a never-set password be told apart from an empty one,
                // though both lead straight to settings below.
                String setpassword = sp.getString("setpassword", null);

                // This is the same rule as "sidemenu28082", written negated there; keep both
                // conditions in step.
                if (!gunakanapplock || setpassword == null || setpassword.equals(""))
                {
                    // Example: with gunakanapplock true and setpassword "", the empty-string test
                    // makes the condition true and settings open with no prompt; with
                    // gunakanapplock false the password is never looked at. SettingsActivity gets
                    // no extras, unlike most screens in this method.
                    intent = new Intent(activity, SettingsActivity.class);
                    activity.startActivity(intent);
                }
                else
                {
                    // From here, SettingsActivity opens only from checkPassword after a match.
                    showPasswordDialog();
                }
            }
            else if (xtarget.equals("359714"))
            {
                intent = new Intent(activity, HistoryMutasiActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("jenis", "tambahsaldo");
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359713"))
            {
                // Both extras are "", the only screen here started with an empty title and an
                // empty jenis together.
                intent = new Intent(activity, HistoryTrxActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("jenis", "");
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359696"))
            {
                intent = new Intent(activity, CekSaldoActivity.class);
                intent.putExtra("title", "Info Akun");
                intent.putExtra("jenis", "");
                activity.startActivity(intent);
            }

            else if (xtarget.equals("sidemenu28086"))
            {
                // ACTION_VIEW hands the URI to whatever app handles it. If no app can,
                // startActivity throws ActivityNotFoundException, and this method does not catch
                // it.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example"));
                // Uri.parse checks nothing and throws nothing for a malformed string, so any
                // problem surfaces only when startActivity looks for a handler.
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359983"))
            {
                // Same link as "sidemenu28101". Likewise, 359982 and "sidemenu28078" share one
                // link.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/support_example"));
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359982"))
            {
                // The intent names no component, so the system chooses the receiving app and may
                // ask the user when several can handle the link.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/620000000000"));
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359711"))
            {

                intent = new Intent(activity, PriceListActivity.class);
                intent.putExtra("title", "Price List");
                intent.putExtra("jenis", "");
                activity.startActivity(intent);
            }

            else if (xtarget.equals("360455"))
            {
                intent = new Intent(activity, HistoryInboxActivity.class);
                intent.putExtra("title", "Messenger");
                intent.putExtra("jenis", "");
                activity.startActivity(intent);
            }
            else if (xtarget.equals("359702"))
            {
                intent = new Intent(activity, StrukActivity.class);
                intent.putExtra("title", "Cetak Struk");
                intent.putExtra("jenis", "");
                activity.startActivity(intent);
            }
            else if (xtarget.equals("sidemenu28082"))
            {
                SharedPreferences sp = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity);
                boolean gunakanapplock = sp.getBoolean("gunakanapplock", false);
                String setpassword = sp.getString("setpassword", null);

                // The null test has to come before equals: a missing password reads as null, and
                // calling equals on it would throw NullPointerException. Example: gunakanapplock
                // true with setpassword "x" shows the prompt; the same flag with setpassword ""
                // opens settings.
                if (gunakanapplock && setpassword != null && !setpassword.equals(""))
                {
                    showPasswordDialog();
                }
                else
                {
                    intent = new Intent(activity, SettingsActivity.class);
                    activity.startActivity(intent);
                }
            }
            else if (xtarget.equals("sidemenu28083"))
            {
                // Settings2Activity opens with no lock check, unlike SettingsActivity through
                // 359704 and sidemenu28082.
                intent = new Intent(activity, Settings2Activity.class);
                activity.startActivity(intent);
            }
            else if (xtarget.equals("sidemenu30508")) // id privacy policy
            {
                // Opens the page in WebViewActivity rather than an external app. "modekhusus" is
                // sent as the String "1".
                intent = new Intent(activity, WebViewActivity.class);
                // The URL travels as a plain String extra named "target"; unlike the ACTION_VIEW
                // branches this names an in-app class, so it does not need another app that can
                // handle the link.
                intent.putExtra("target", "https://store.example/privacypolicy/store");
                intent.putExtra("modekhusus", "1");
                activity.startActivity(intent);
            }
            else if (xtarget.equals("sidemenu28101"))
            {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/support_example"));
                activity.startActivity(intent);
            }
            else if (xtarget.equals("sidemenu28078"))
            {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/620000000000"));
                activity.startActivity(intent);
            }
            else if (xtarget.equals("sidemenu28084"))
            {
                // No flags are added here, unlike the "sidemenu28085" path, so this intent by
                // itself does not clear the task. The boolean extra "logout" is the only
                // difference from a plain launch of MainActivity.
                intent = new Intent(activity, MainActivity.class);
                // putExtra with a boolean stores a boolean, so the receiver has to read it with
                // getBooleanExtra; reading it as a String yields null.
                intent.putExtra("logout", true);
                // Nothing here finishes the calling activity, so whether it stays beneath
                // MainActivity depends only on how MainActivity is declared.
                activity.startActivity(intent);
            }
            else if (xtarget.equals("sidemenu28085"))
            {
                // makeRestartActivityTask already sets NEW_TASK and CLEAR_TASK for the
                // MainActivity component, so the existing task is wiped and MainActivity becomes
                // its root. NO_HISTORY keeps that instance off the back stack once the user leaves
                // it. The same build-and-start sequence appears in exitToMain and restartMain;
                // keep all three in step.
                intent = Intent.makeRestartActivityTask(new Intent(activity, MainActivity.class).getComponent());
                // makeRestartActivityTask already supplies NEW_TASK, so CLEAR_TOP is the only new
                // bit this addFlags call contributes.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // "keluar" set to true is what separates this launch from the plain and "logout"
                // launches of MainActivity.
                intent.putExtra("keluar", true);
                // The old task, including the activity that called openMenuItem, is cleared, so
                // the caller should not rely on that activity staying alive after this returns.
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Handler for the prompt's "Cancel" button. It leaves the lock without opening settings, and
     * id is unused.
     */
    private void exitToMain(DialogInterface dialog, int id)
    {
        // Dismissing before the task is cleared means the dialog is no longer showing when its
        // activity goes away.
        dialog.dismiss();
        // The temporary Intent only supplies MainActivity's ComponentName; it is never started
        // itself.
        Intent intent = Intent.makeRestartActivityTask(new Intent(activity, MainActivity.class).getComponent());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("keluar", true);
        // Same flags and extra as the sidemenu28085 branch, so MainActivity cannot tell this exit
        // from that menu entry by its extras.
        activity.startActivity(intent);
    }
    /**
     * Compares the typed text with the stored "setpassword" using exact, case-sensitive String
     * equality. The stored value is read fresh on every attempt, so a changed password applies at
     * once. A null or empty stored password rejects every entry, including an empty one.
     */
    private void checkPassword(EditText edtpassword, DialogInterface dialog, int id)
    {
        // The field is read at press time and toString copies it into a String, so later edits to
        // the field cannot affect this comparison.
        String tmpPass = edtpassword.getText().toString();
        // Uses the same key and default as the gate in openMenuItem, but runs at submit time,
        // after the gate has already chosen to show the prompt.
        String realPass = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).getString("setpassword", null);
        // Nothing trims or normalises the input: with "abc1" stored, typing "abc1 " with a
        // trailing space or "ABC1" fails, and only "abc1" passes.
        if (realPass == null || realPass.equals("") || !tmpPass.equals(realPass))
        {
            // On a mismatch, a separate error dialog offers retry (a brand-new password prompt) or
            // "Cancel" (restart MainActivity with "keluar"). Nothing counts attempts, so retries
            // can repeat without end.
            String errorMessage = activity.getString(R.string.salahpassword);

            // Built with default settings, so unlike the prompt this dialog is cancelable: back
            // press closes it without running either handler, and the user stays on the current
            // screen with settings closed.
            final AlertDialog.Builder errorAlert = new AlertDialog.Builder(activity);
            // The title and the "Cancel" label are literals while the message and the retry label
            // come from resources, so only part of this dialog follows the device language.
            errorAlert.setTitle("Error");
            errorAlert.setMessage(errorMessage);
            // As in showPasswordDialog, "Cancel" sits on the positive button; behaviour follows
            // the handler, not the button slot.
            errorAlert.setPositiveButton("Cancel", (dialog1, which) -> restartMain(dialog1, which));

            errorAlert.setNegativeButton(activity.getString(R.string.ulangi),
                    (dialog12, id1) -> retryPasswordPrompt(dialog12, id1));


            AlertDialog errorDialog = errorAlert.create();
            // Nothing keeps a reference to the error dialog, so its buttons and back press are the
            // only ways it closes.
            errorDialog.show();
        }
        else
        {
            // This is the only path from the lock to SettingsActivity.
            dialog.dismiss();
            // The same extra-free SettingsActivity intent the ungated paths in openMenuItem build,
            // so settings cannot tell whether the lock was passed.
            Intent intent = new Intent(activity, SettingsActivity.class);
            activity.startActivity(intent);
        }
    }
    /**
     * Ignores both arguments and builds a new prompt, so the previously typed text is not kept.
     */
    private void retryPasswordPrompt(DialogInterface dialog, int id)
    {
        showPasswordDialog();
    }
    /**
     * Same restart as exitToMain, used by the error dialog's "Cancel" button.
     */
    private void restartMain(DialogInterface dialog, int id)
    {
        // dialog here is the error dialog; the password prompt already closed when its own button
        // was pressed.
        dialog.dismiss();
        Intent intent = Intent.makeRestartActivityTask(new Intent(activity, MainActivity.class).getComponent());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("keluar", true);
        // Same extras as exitToMain and the sidemenu28085 branch, so MainActivity sees no
        // difference between these three exits.
        activity.startActivity(intent);
    }
}
