package com.belteria.online.radio.pro.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belteria.online.radio.pro.Constants;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.fragments.FragmentMain;
import com.belteria.online.radio.pro.fragments.FragmentTabsFavorite;
import com.belteria.online.radio.pro.fragments.FragmentTabsMyRadio;
import com.belteria.online.radio.pro.fragments.FragmentTabsSearch;
import com.belteria.online.radio.pro.item.ItemStation;

import java.util.ArrayList;

/**
 * Главный экран: четыре вкладки (Главная, Моё радио, Избранное, Поиск) и панель плеера.
 * Все вкладки создаются сразу и только скрываются, потому что другие экраны пишут в их
 * статические поля.
 */
public class MainActivity extends PlayerPanelActivity {

    public static MainActivity thisA;

    private Fragment[] tabs;
    private Fragment activeTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Вкладки не восстанавливаются из сохраненного состояния: они создаются заново ниже.
        super.onCreate(null);
        thisA = this;
        // Списки прежнего главного экрана еще в памяти: разделы строятся заново, а не сравниваются.
        Constants.onBackPressed = !FragmentMain.categoryArrayList.isEmpty();
        setContentView(R.layout.activity_main);
        initPlayerPanel();

        tabs = new Fragment[]{FragmentMain.newInstance(this), FragmentTabsMyRadio.newInstance(this),
                FragmentTabsFavorite.newInstance(this), FragmentTabsSearch.newInstance(this)};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment tab : tabs) {
            transaction.add(R.id.tabs_container, tab);
            transaction.hide(tab);
        }
        activeTab = tabs[0];
        transaction.show(activeTab).commitNow();

        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.tab2:
                    showTab(tabs[1]);
                    break;
                case R.id.tab3:
                    showTab(tabs[2]);
                    break;
                case R.id.tab4:
                    showTab(tabs[3]);
                    break;
                default:
                    showTab(tabs[0]);
                    break;
            }
            return true;
        });
    }

    private void showTab(Fragment tab) {
        hideKeyboard(this);
        getSupportFragmentManager().beginTransaction().hide(activeTab).show(tab).commit();
        activeTab = tab;
    }

    @Override
    protected void onDestroy() {
        if (thisA == this) {
            thisA = null;
        }
        super.onDestroy();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Нажатие на станцию в разделе главной вкладки ("favorite", "latest" или "popular").
     */
    public void showInter(int position, ArrayList<ItemStation> list, String tag) {
        playStation(position, list);
    }

    /**
     * Нажатие на станцию во вкладке "Избранное".
     */
    public void showInterF(int position) {
        playStation(position, FragmentTabsFavorite.arrayList);
    }

    /**
     * Нажатие на найденную станцию во вкладке "Поиск".
     */
    public void showInter_search(int position) {
        playStation(position, FragmentTabsSearch.arrayList);
    }
}
