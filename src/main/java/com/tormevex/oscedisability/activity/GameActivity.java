package com.tormevex.oscedisability.activity;

import androidx.appcompat.app.AppCompatActivity;

/** The screen that a bought game opens. */
public class GameActivity extends AppCompatActivity {
}
