package com.quasarix.otoreport;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen the menus open; what it does lies outside this part of the app.
 */
public class HistoryTrxActivity extends AppCompatActivity {
}
