/*
 * Shows and stores the app's display settings: column counts for the station list, three on/off
 * switches, and a choice of one of nine background images. Every value is kept as a string in the
 * private SharedPreferences file "settingsMain" under the static key fields. Each value is
 * mirrored in a static value field, and each save method writes its whole group from those fields.
 * onCreate binds the views, restores the seek bars, switches and radio buttons from storage, and
 * only then attaches listeners. Each listener updates its static value, commits its group and
 * shows a short toast. Back opens AllStationActivity and closes this screen.
 */
package com.belteria.online.radio.pro.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rm.rmswitch.RMSwitch;
import com.belteria.online.radio.pro.R;

/**
 * The settings live in static fields, so the last values loaded or saved can still be read after
 * the activity finishes, for as long as the process lives.
 */
public class SettingsActivity extends AppCompatActivity  {

    /* Настройки основного списка станций */
    public static SharedPreferences preferences;
    /**
     * After onCreate sets their max, both bars hold progress 0 to 4, and progress p stands for p +
     * 1 columns.
     */
    public SeekBar verticalSeekBar;
    public SeekBar horizontalSeekBar;
    /**
     * These labels show the column count as text: one more than the matching bar's progress.
     */
    public TextView verticalStateText;
    public TextView horizontalStateText;


    //Основные настройки
    public static String verticalColumnsKey = "column_vertical";
    /**
     * Column counts are stored as the strings "1" to "5". This initial value is replaced by
     * loadColumnSettings during onCreate, before any save can run.
     */
    public static String verticalColumnsValue = "1";

    public static String horizontalColumnsKey = "column_horizontal";
    public static String horizontalColumnsValue = "1";

    public static String listViewKey = "listview";
    /**
     * Set by the albumart switch: "1" when it is on, which the toast calls the list view, and "0"
     * when it is off, which the toast calls tiles.
     */
    public static String listViewValue = "1";

    public static String coverKey = "oblozhka";
    /**
     * Set by the oblozhka switch: "1" for covers on, "0" for covers off.
     */
    public static String coverValue = "1";

    public static String appBoostKey = "app_boost";
    /**
     * Set by the sorted switch, even though the name differs: "1" on, "0" off.
     */
    public static String app_boostValue = "1";

    /* Настройки фона  */
    public RadioButton blurRadio;
    /**
     * Nine background radio buttons. Their listeners clear all nine through clearBackgroundChecks
     * and then recheck the one that was tapped, so at most one stays checked.
     */
    public RadioButton blur2Radio;
    public RadioButton blur3Radio;
    public RadioButton skyRadio;
    public RadioButton metallRadio;
    public RadioButton whitewallRadio;
    public RadioButton blackRadio;
    public RadioButton guitarRadio;
    public RadioButton grayRadio;

    public static String backgroundKey = "background_app";
    /**
     * Holds the identifier of the chosen background: blur, blur2, blur3, sky, metall, whitewall,
     * black, gray or guitar. A radio listener assigns it just before saveBackground writes it.
     */
    public static String background_appValue = "1";

    //Переключатели настроек
    public static RMSwitch oblozhka;
    /**
     * These switch references are static and are reassigned on every onCreate.
     */
    public static RMSwitch sorted;
    public static RMSwitch albumart;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Fetched here for the load methods that follow. Each load and save method fetches it
        // again under the same file name.
        preferences = getSharedPreferences("settingsMain", MODE_PRIVATE);

        //SeekBars
        verticalStateText = findViewById(R.id.vertical_state);
        horizontalStateText = findViewById(R.id.horizontal_state);

        // All three switches must be bound before loadSwitchStates runs, because it calls
        // setChecked on each one.
        albumart = findViewById(R.id.RMSwitch_albumart);
        oblozhka = findViewById(R.id.RMSwitch_oblozhka);
        sorted = findViewById(R.id.RMSwitch_sorted);

        verticalSeekBar = findViewById(R.id.seekBar_vertical);
        horizontalSeekBar = findViewById(R.id.seekBar_horizontal);

        /* RadioButtons */
        blurRadio = findViewById(R.id.radioButton_Blur);
        blur2Radio = findViewById(R.id.radioButton_Blur2);
        blur3Radio = findViewById(R.id.radioButton_Blur3);
        skyRadio = findViewById(R.id.radioButton_Sky);
        grayRadio = findViewById(R.id.radioButton_Gray);
        metallRadio = findViewById(R.id.radioButton_Metall);
        whitewallRadio = findViewById(R.id.radioButton_Whitewall);
        guitarRadio = findViewById(R.id.radioButton_Guitar);
        blackRadio = findViewById(R.id.radioButton_Black);

        // A max of 4 gives five positions, 0 to 4, which stand for one to five columns.
        verticalSeekBar.setMax(4);
        horizontalSeekBar.setMax(4);
        // Loading runs before any listener below is attached. Restoring the progress, switch
        // states and radio checks therefore neither saves again nor shows a toast.
        loadColumnSettings();
        loadSwitchStates();
        loadBackground();

        // Maps progress p to p + 1 columns. For example, progress 2 shows "3" and stores "3". It
        // runs for user drags and also for setProgress calls made by the albumart switch, and each
        // change commits both column keys.
        verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (seekBar.getProgress() == 0 ) {
                    verticalStateText.setText("1");
                    verticalColumnsValue = "1";
                    saveColumnSettings();
                }
                if (seekBar.getProgress() == 1 ) {
                    verticalStateText.setText("2");
                    verticalColumnsValue = "2";
                    saveColumnSettings();
                }
                if (seekBar.getProgress() == 2 ) {
                    verticalStateText.setText("3");
                    verticalColumnsValue = "3";
                    saveColumnSettings();
                }
                if (seekBar.getProgress() == 3 ) {
                    verticalStateText.setText("4");
                    verticalStateText.setText("4");
                    verticalColumnsValue = "4";
                    saveColumnSettings();
                }
                if (seekBar.getProgress() == 4 ) {
                    verticalStateText.setText("5");
                    verticalStateText.setText("5");
                    verticalColumnsValue = "5";
                    saveColumnSettings();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            //Don't want to do anything
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Same mapping as the vertical bar, but writing horizontalColumnsValue. saveColumnSettings
        // also rewrites the vertical value unchanged.
        horizontalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (seekBar.getProgress() == 0 ) {

                    horizontalStateText.setText("1");
                    horizontalColumnsValue = "1";
                    saveColumnSettings();
                }
                if (seekBar.getProgress() == 1 ) {
                    horizontalStateText.setText("2");
                    horizontalColumnsValue = "2";
                    saveColumnSettings();
                }
                if (seekBar.getProgress() == 2 ) {
                    horizontalStateText.setText("3");
                    horizontalColumnsValue = "3";
                    saveColumnSettings();
                }
                if (seekBar.getProgress() == 3 ) {
                    horizontalStateText.setText("4");
                    horizontalColumnsValue = "4";
                    saveColumnSettings();
                }
                if (seekBar.getProgress() == 4 ) {
                    horizontalStateText.setText("5");
                    horizontalColumnsValue = "5";
                    saveColumnSettings();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            //Don't want to do anything
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        /* Переключатель вида списка */
        if (albumart != null) {
            // Switching the list view on or off also resets both column counts to a preset. On
            // gives 1 vertical and 2 horizontal columns; off gives 3 and 4.
            albumart.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
                @Override
                public void onCheckStateChange(RMSwitch switchButton, boolean isChecked) {
                    if (isChecked) {
                        listViewValue = "1";
                        saveSwitchStates();
                        // setProgress calls the seek bar listener when the position changes, and
                        // that listener already sets the label and saves. The assignments and save
                        // below still write the preset when a bar was already at that position and
                        // no callback fired.
                        verticalSeekBar.setProgress(0);
                        horizontalSeekBar.setProgress(1);
                        verticalColumnsValue = "1";
                        horizontalColumnsValue = "2";
                        saveColumnSettings();
                        Toast toast = Toast.makeText(SettingsActivity.this,
                                "Отображать станции: [списком]",
                                Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        listViewValue = "0";
                        saveSwitchStates();
                        // Progress 2 and 3 stand for 3 and 4 columns in the tile layout. For
                        // example, progress 3 becomes "4" through p + 1.
                        verticalSeekBar.setProgress(2);
                        horizontalSeekBar.setProgress(3);
                        verticalColumnsValue = "3";
                        horizontalColumnsValue = "4";
                        saveColumnSettings();
                        Toast toast = Toast.makeText(SettingsActivity.this,
                                "Отображать станции: [плитками]",
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            });
        }

        /* Переключатель отображения обложек */
        if (oblozhka != null) {
            // Only coverValue changes here. saveSwitchStates still rewrites all three switch keys
            // from their static fields.
            oblozhka.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
                @Override
                public void onCheckStateChange(RMSwitch switchButton, boolean isChecked) {
                    if (isChecked) {
                        coverValue = "1";
                        saveSwitchStates();
                        Toast toast = Toast.makeText(SettingsActivity.this,
                                "Обложки: [ВКЛ]",
                                Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        coverValue = "0";
                        saveSwitchStates();
                        Toast toast = Toast.makeText(SettingsActivity.this,
                                "Обложки: [ВЫКЛ]",
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            });
        }

        /* Переключатель быстрого запуска приложения */
        if (sorted != null) {
            // This switch writes the app_boost key, not any key about sorting.
            sorted.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
                @Override
                public void onCheckStateChange(RMSwitch switchButton, boolean isChecked) {
                    if (isChecked) {
                        app_boostValue = "1";
                        saveSwitchStates();
                        Toast toast = Toast.makeText(SettingsActivity.this,
                                "Быстрый запуск: Включено",
                                Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        app_boostValue = "0";
                        saveSwitchStates();
                        Toast toast = Toast.makeText(SettingsActivity.this,
                                "Быстрый запуск: Отключено",
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            });
        }

        /* Обработчики нажатий на радиокнопки выбора фона приложения */
        blurRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Acts only when the button becomes checked. The other buttons are unchecked by
                // clearBackgroundChecks, so their listeners get isChecked false and return without
                // saving or showing a toast.
                if(isChecked)
                {
                    // This also unchecks blurRadio itself, so the next line checks it again,
                    // leaving exactly this background checked.
                    clearBackgroundChecks();
                    blurRadio.setChecked(true);
                    // The stored identifier must match a case in loadBackground, or the choice is
                    // not restored on the next launch.
                    background_appValue = "blur";
                    saveBackground();
                    Toast toast = Toast.makeText(SettingsActivity.this,
                            "Фон приложения: Blur",
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        // This and the listeners below repeat the blur pattern, each with its own identifier and
        // toast text.
        blur2Radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    clearBackgroundChecks();
                    blur2Radio.setChecked(true);
                    background_appValue = "blur2";
                    saveBackground();
                    Toast toast = Toast.makeText(SettingsActivity.this,
                            "Фон приложения: Blur 2",
                            Toast.LENGTH_SHORT);
                    toast.show();

                }
            }
        });
        blur3Radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    clearBackgroundChecks();
                    blur3Radio.setChecked(true);
                    background_appValue = "blur3";
                    saveBackground();
                    Toast toast = Toast.makeText(SettingsActivity.this,
                            "Фон приложения: Blur 3",
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        // sky is also what loadBackground checks when nothing valid is stored.
        skyRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    clearBackgroundChecks();
                    skyRadio.setChecked(true);
                    background_appValue = "sky";
                    saveBackground();
                    Toast toast = Toast.makeText(SettingsActivity.this,
                            "Фон приложения: Sky",
                            Toast.LENGTH_SHORT);
                    toast.show();

                }
            }
        });
        // Stores "metall", the same spelling that loadBackground matches.
        metallRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    clearBackgroundChecks();
                    metallRadio.setChecked(true);
                    background_appValue = "metall";
                    saveBackground();
                    Toast toast = Toast.makeText(SettingsActivity.this,
                            "Фон приложения: Metall",
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        blackRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    clearBackgroundChecks();
                    blackRadio.setChecked(true);
                    background_appValue = "black";
                    saveBackground();
                    Toast toast = Toast.makeText(SettingsActivity.this,
                            "Фон приложения: Black",
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        // Stores "whitewall" as one word, while the toast shows "White Wall".
        whitewallRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    clearBackgroundChecks();
                    whitewallRadio.setChecked(true);
                    background_appValue = "whitewall";
                    saveBackground();
                    Toast toast = Toast.makeText(SettingsActivity.this,
                            "Фон приложения: White Wall",
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        grayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    clearBackgroundChecks();
                    grayRadio.setChecked(true);
                    background_appValue = "gray";
                    saveBackground();
                    Toast toast = Toast.makeText(SettingsActivity.this,
                            "Фон приложения: Gray",
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        // guitar is the last of the nine identifiers that loadBackground recognises.
        guitarRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    clearBackgroundChecks();
                    guitarRadio.setChecked(true);
                    background_appValue = "guitar";
                    saveBackground();
                    Toast toast = Toast.makeText(SettingsActivity.this,
                            "Фон приложения: Guitar",
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

    } // Конец onCreate


    /**
     * Unchecks all nine background buttons, and every caller then checks one again. Each button's
     * listener receives isChecked false and does nothing.
     */
    void clearBackgroundChecks(){
        blurRadio.setChecked(false);
        blur2Radio.setChecked(false);
        blur3Radio.setChecked(false);
        skyRadio.setChecked(false);
        metallRadio.setChecked(false);
        blackRadio.setChecked(false);
        whitewallRadio.setChecked(false);
        guitarRadio.setChecked(false);
        grayRadio.setChecked(false);
    }

    /**
     * Writes only the background key. commit writes to storage before it returns, and here it runs
     * on the UI thread.
     */
    void saveBackground(){
        preferences = getSharedPreferences("settingsMain", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(backgroundKey, background_appValue);
        editor.commit();
    }
    /**
     * An empty string, returned when the key is missing, or any unknown value falls to the default
     * case and checks sky. This method leaves background_appValue as it is; the value is only
     * saved after a radio listener assigns it.
     */
    void loadBackground(){
        preferences = getSharedPreferences("settingsMain", MODE_PRIVATE);
        String value = preferences.getString(backgroundKey, "");
        switch (value) {

            case "blur":
                blurRadio.setChecked(true);
                break;

            case "sky":
                skyRadio.setChecked(true);
                break;

            case "metall":
                metallRadio.setChecked(true);
                break;

            case "whitewall":
                whitewallRadio.setChecked(true);
                break;

            case "black":
                blackRadio.setChecked(true);
                break;

            case "gray":
                grayRadio.setChecked(true);
                break;

            case "guitar":
                guitarRadio.setChecked(true);
                break;

            case "blur2":
                blur2Radio.setChecked(true);
                break;

            case "blur3":
                blur3Radio.setChecked(true);
                break;

            default:
                skyRadio.setChecked(true);

        }
    }

    /**
     * Missing or unknown stored values fall back to 1 vertical and 2 horizontal columns. For
     * example, an empty horizontal key gives progress 1 and the label "2".
     */
    void loadColumnSettings() {
        preferences = getSharedPreferences("settingsMain", MODE_PRIVATE);
        String saved_vertical = preferences.getString(verticalColumnsKey, "");
        String saved_horizontal = preferences.getString(horizontalColumnsKey, "");

        // The seek bar and its label are set here, and after each switch the static value string
        // takes the shown count, because saveColumnSettings writes whatever those fields hold.
        switch (saved_vertical) {

            case "1":
                verticalSeekBar.setProgress(0);
                verticalStateText.setText("1");
                break;

            case "2":
                verticalSeekBar.setProgress(1);
                verticalStateText.setText("2");
                break;

            case "3":
                verticalSeekBar.setProgress(2);
                verticalStateText.setText("3");
                break;

            case "4":
                verticalSeekBar.setProgress(3);
                verticalStateText.setText("4");
                break;
            case "5":
                verticalSeekBar.setProgress(4);
                verticalStateText.setText("5");
                break;
            default:

                verticalSeekBar.setProgress(0);
                verticalStateText.setText("1");

        }
        // Taking the value from the progress rather than the stored string turns an unknown value
        // such as "7" into "1" here, and into "2" for the horizontal bar.
        verticalColumnsValue = String.valueOf(verticalSeekBar.getProgress() + 1);
        switch (saved_horizontal) {

            case "1":
                horizontalSeekBar.setProgress(0);
                horizontalStateText.setText("1");
                break;

            case "2":
                horizontalSeekBar.setProgress(1);
                horizontalStateText.setText("2");
                break;

            case "3":
                horizontalSeekBar.setProgress(2);
                horizontalStateText.setText("3");
                break;

            case "4":
                horizontalSeekBar.setProgress(3);
                horizontalStateText.setText("4");
                break;
            case "5":
                horizontalSeekBar.setProgress(4);
                horizontalStateText.setText("5");
                break;
            default:

                horizontalSeekBar.setProgress(1);
                horizontalStateText.setText("2");

        }
        horizontalColumnsValue = String.valueOf(horizontalSeekBar.getProgress() + 1);
    }
    /**
     * Always writes both counts together, so both static values must be current before a call. The
     * load in onCreate sets both before any listener can call this.
     */
    void saveColumnSettings() {
        preferences = getSharedPreferences("settingsMain", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(verticalColumnsKey, verticalColumnsValue);
        editor.putString(horizontalColumnsKey, horizontalColumnsValue);
        editor.commit();
    }

    /**
     * Values are "0" or "1" strings, not booleans. When a key is missing, list view and covers
     * default to on and fast start defaults to off. The switches and the static value strings are
     * both set here, so a save keeps the keys the user did not touch.
     */
    void loadSwitchStates(){
        preferences = getSharedPreferences("settingsMain", MODE_PRIVATE);

        String albumartValue = preferences.getString(listViewKey, "");
        String cover_Value = preferences.getString(coverKey, "");
        String app_boost_Value = preferences.getString(appBoostKey, "");

        // An unknown stored value, such as "x", is treated the same as a missing key.
        switch (albumartValue) {

            case "0":
                albumart.setChecked(false);
                break;

            case "1":
                albumart.setChecked(true);
                break;

            default:
                albumart.setChecked(true);
        }

        switch (cover_Value) {

            case "0":
                oblozhka.setChecked(false);
                break;

            case "1":
                oblozhka.setChecked(true);
                break;
            default:
                oblozhka.setChecked(true);
        }

        // Unlike the other two, this switch is off when its value is unknown or missing.
        switch (app_boost_Value) {
            case "0":
                sorted.setChecked(false);
                break;

            case "1":
                sorted.setChecked(true);
                break;
            default:
                sorted.setChecked(false);
        }
        // Assigned after the switches so the fields match what is shown. Anything but "0" counts
        // as on for the first two, and anything but "1" counts as off for app_boost.
        listViewValue = "0".equals(albumartValue) ? "0" : "1";
        coverValue = "0".equals(cover_Value) ? "0" : "1";
        app_boostValue = "1".equals(app_boost_Value) ? "1" : "0";
    }
    /**
     * Writes all three switch keys at once from the static fields. Toggling one switch therefore
     * also rewrites the other two with their current values.
     */
    void saveSwitchStates() {
        preferences = getSharedPreferences("settingsMain", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(listViewKey, listViewValue);
        editor.putString(coverKey, coverValue);
        editor.putString(appBoostKey, app_boostValue);
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        // При нажатии на кнопку "Назад" открываем список всех станций
        Intent alarmIntent = new Intent(SettingsActivity.this, AllStationActivity.class);
        // Starting the station list and then finishing this activity takes the place of the
        // default Back behaviour, so this screen does not stay on the back stack.
        startActivity(alarmIntent);
        finish();
    }
}
