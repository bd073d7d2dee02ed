/*
 * Runs station searches. A query from the keyboard search action, the search button or the retry
 * button is trimmed, URL-encoded and passed to AsyncGetSearch. On view creation a network check
 * decides between starting AsyncGetTaskCount and showing the no-connection message through
 * setEmpty. The views, result list and adapter are static, so the static setEmpty and code outside
 * the fragment instance reach them. newInstance must run before onCreateView because the adapter
 * and layout manager use mainA.
 */
package com.belteria.online.radio.pro.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belteria.online.radio.pro.Constants;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.adapters.SearchAdapter;
import com.belteria.online.radio.pro.async.AsyncGetSearch;
import com.belteria.online.radio.pro.async.AsyncGetTaskCount;
import com.belteria.online.radio.pro.item.ItemStation;
import com.belteria.online.radio.pro.utils.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Вкладка поиска радиостанций по названию, жанру или описанию.
 */
public class FragmentTabsSearch extends Fragment {

    /**
     * Replaced by a fresh list in every onCreateView, and the adapter is built on that new list,
     * so results must go into the current field value.
     */
    public static ArrayList<ItemStation> arrayList = new ArrayList<>();
    public static SearchAdapter adapterSongList;
    public static RecyclerView recyclerView;
    public static LinearLayout ll_empty;
    public static ProgressBar progressBar;
    public static Button button_try;
    public static TextView textView_empty;
    /**
     * Read by setEmpty; only the exact no-connection text also shows the retry button.
     */
    public static String emptyMessage = "";
    public static MainActivity mainA;
    public static EditText editText_search;

    public static FragmentTabsSearch newInstance(MainActivity mainA) {
        FragmentTabsSearch fTS = new FragmentTabsSearch();
        // mainA is static, so the latest newInstance call sets it for every instance.
        FragmentTabsSearch.mainA = mainA;
        return fTS;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        editText_search = rootView.findViewById(R.id.editText_search);
        recyclerView = rootView.findViewById(R.id.recyclerView_search);
        ll_empty = rootView.findViewById(R.id.ll_empty);
        progressBar = rootView.findViewById(R.id.progressBar);
        button_try = rootView.findViewById(R.id.button_try);
        textView_empty = rootView.findViewById(R.id.textView_empty);

        // A recreated view starts with an empty result list; earlier results are dropped.
        arrayList = new ArrayList<>();
        // A row click passes the row position to MainActivity.thisA.showInter_search.
        adapterSongList = new SearchAdapter(mainA, arrayList, position -> MainActivity.thisA.showInter_search(position), "online");
        recyclerView.setLayoutManager(new LinearLayoutManager(mainA));
        recyclerView.setAdapter(adapterSongList);

        // Only the keyboard's search action is consumed; returning false for other actions leaves
        // their default handling in place.
        editText_search.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        rootView.findViewById(R.id.button_search).setOnClickListener(v -> search());
        button_try.setOnClickListener(v -> search());

        // Число станций на сервере показывается, пока ничего не найдено.
        Tools.isNetworkAvailable(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what == 1 means a network is available, and any other value is treated as
                // offline.
                if (msg.what == 1) {
                    new AsyncGetTaskCount().execute();
                } else {
                    emptyMessage = "Нет интернет соединения";
                    setEmpty();
                }
            }
        }, 3000);

        return rootView;
    }

    public void search() {
        String query = editText_search.getText().toString().trim();
        // An empty or whitespace-only query does nothing: no spinner and no request.
        if (query.isEmpty()) {
            return;
        }
        MainActivity.hideKeyboard(MainActivity.thisA);
        // The spinner is shown before the request starts; nothing in this method hides it again.
        progressBar.setVisibility(View.VISIBLE);
        try {
            // URLEncoder turns "rock fm" into "rock+fm". UTF-8 is a charset every Java platform
            // must support, so the catch below is not reached in practice.
            new AsyncGetSearch().execute(Constants.URL_SEARCH_QUERY + URLEncoder.encode(query, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Пустой список показывает текст emptyMessage, а при ошибке сети и кнопку повтора.
     */
    public static void setEmpty() {
        // With an empty list and the no-connection text, both the message and the retry button
        // appear. With "" the message area shows empty text and no button.
        if (arrayList.isEmpty()) {
            textView_empty.setText(emptyMessage);
            button_try.setVisibility(emptyMessage.equals("Нет интернет соединения") ? View.VISIBLE : View.GONE);
            ll_empty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            ll_empty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
