/*
 * Builds the main tab as four vertical lists: categories, favorites, popular and latest stations.
 * onCreateView binds the views to static fields and gives each list a section header and a layout
 * manager. The latest section's setup then checks the network and, if it is reachable, starts four
 * delayed server requests; pull-to-refresh repeats the same check and requests. Views, lists and
 * adapters are public static fields, so they are shared across instances and other classes. The
 * activity stored by newInstance must be set before any request runs.
 */
package com.belteria.online.radio.pro.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ethanhua.skeleton.SkeletonScreen;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.adapters.sections.AdapterCategory;
import com.belteria.online.radio.pro.adapters.sections.AdapterFavorite;
import com.belteria.online.radio.pro.adapters.sections.AdapterLatest;
import com.belteria.online.radio.pro.adapters.sections.AdapterPopular;
import com.belteria.online.radio.pro.async.AsyncCategory;
import com.belteria.online.radio.pro.async.AsyncFavorite;
import com.belteria.online.radio.pro.async.AsyncGetTimeServer;
import com.belteria.online.radio.pro.async.AsyncLatest;
import com.belteria.online.radio.pro.async.AsyncPopular;
import com.belteria.online.radio.pro.item.ItemCategory;
import com.belteria.online.radio.pro.item.ItemStation;
import com.belteria.online.radio.pro.item.sectionitems.ItemCategorySection;
import com.belteria.online.radio.pro.item.sectionitems.ItemFavoriteSection;
import com.belteria.online.radio.pro.item.sectionitems.ItemLatestSection;
import com.belteria.online.radio.pro.item.sectionitems.ItemPopularSection;
import com.belteria.online.radio.pro.utils.Tools;
import com.belteria.online.radio.pro.views.SwipyRefreshLayout;

import java.util.ArrayList;

/**
 * Основной фрагмент с главной вкладки приложения
 *
 */
public class FragmentMain extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static result lists, one copy shared by every instance and by other classes.
     */
    public static ArrayList<ItemCategory> categoryArrayList = new ArrayList<>();
    public static ArrayList<ItemStation> popularArrayList = new ArrayList<>();
    public static ArrayList<ItemStation> favoriteArrayList = new ArrayList<>();
    public static ArrayList<ItemStation> latestArrayList = new ArrayList<>();

    /**
     * Section lists and header items are recreated each time initUI runs.
     */
    public static ArrayList<ItemCategorySection> sectionCategories;
    public static ItemCategorySection itemCategorySection;

    public static ArrayList<ItemFavoriteSection> sectionFavorite;
    public static ItemFavoriteSection itemFavoriteSection;

    public static ArrayList<ItemPopularSection> sectionPopulars;
    public static ItemPopularSection itemPopularSection;

    public static ArrayList<ItemLatestSection> sectionLatests;
    public static ItemLatestSection itemLatestSection;

    public static AdapterCategory recyclerViewAdapterCategory;
    public static AdapterFavorite recyclerViewAdapterFavorite;
    public static AdapterPopular recyclerViewAdapterPopular;
    public static AdapterLatest recyclerViewAdapterLatest;

    public static LinearLayout showInfoFAV;

    /**
     * Set only by newInstance; the static query runners call runOnUiThread on it, so building the
     * fragment another way leaves it null when a request fires.
     */
    public static MainActivity mainActivity;
    public static FragmentMain newInstance(MainActivity a) {
        FragmentMain f = new FragmentMain();
        mainActivity = a;

        return f;
    }

    private String TAG = "FragmentMain";

    public static SkeletonScreen skeletonScreen_p, skeletonScreen_l;

    public static SwipyRefreshLayout mSwipyRefreshLayout;

    public static RecyclerView rv_category, rv_favorite, rv_popular, rv_latest;

    public FragmentMain() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        initUI(rootView);

        return rootView;
    }

    /**
     * Views must be bound first, because each section setup reads the static list fields. The
     * latest section goes last because it starts the network check, so every list has a layout
     * manager before any request is posted.
     */
    public void initUI(View rootView) {


        showInfoFAV = rootView.findViewById(R.id.showInfoFAV);
        rv_category = rootView.findViewById(R.id.category_list);
        rv_latest = rootView.findViewById(R.id.latest_list);
        rv_popular = rootView.findViewById(R.id.popular_list);
        rv_favorite = rootView.findViewById(R.id.favorite_list);
        mSwipyRefreshLayout = rootView.findViewById(R.id.swipyrefreshlayout);
        // Pull-to-refresh gestures on this layout call onRefresh below.
        mSwipyRefreshLayout.setOnRefreshListener(this);

        initSectionCategory();

        initSectionFavorite();

        initSectionPopular();

        initSectionLatest();

    }

    /**
     * Creates an empty section list and a header item with its title and subtitle, then sets up
     * the category list.
     */
    public void initSectionCategory() {

        sectionCategories = new ArrayList<>();

        itemCategorySection = new ItemCategorySection();
        itemCategorySection.setHeaderTitle("Жанры ›");
        itemCategorySection.setHeaderSubTitle("Радиостанции по категориям");
        rv_category.setLayoutManager(new LinearLayoutManager(MainActivity.thisA, LinearLayoutManager.VERTICAL, false));
        // Nested scrolling is off so the list moves with its scrolling parent rather than
        // scrolling on its own.
        rv_category.setNestedScrollingEnabled(false);
        // Tells RecyclerView that adapter content changes do not change the list's own size, which
        // skips extra layout passes.
        rv_category.setHasFixedSize(true);
    }

    /**
     * Same setup as the category section, for the popular list.
     */
    public void initSectionPopular() {

        sectionPopulars = new ArrayList<>();

        itemPopularSection = new ItemPopularSection();
        itemPopularSection.setHeaderTitle("Популярное ›");
        itemPopularSection.setHeaderSubTitle("Самые прослушиваемые станции");

        rv_popular.setLayoutManager(new LinearLayoutManager(MainActivity.thisA, LinearLayoutManager.VERTICAL, false));
        rv_popular.setNestedScrollingEnabled(false);
        rv_popular.setHasFixedSize(true);
    }

    /**
     * Same setup for the favorites list; whether it is shown is decided later in
     * executeFavoriteQuery.
     */
    public void initSectionFavorite() {

        sectionFavorite = new ArrayList<>();

        itemFavoriteSection = new ItemFavoriteSection();
        itemFavoriteSection.setHeaderTitle("Избранное ›");
        itemFavoriteSection.setHeaderSubTitle("Ваши любимые радиостанции");
        rv_favorite.setLayoutManager(new LinearLayoutManager(MainActivity.thisA, LinearLayoutManager.VERTICAL, false));
        rv_favorite.setNestedScrollingEnabled(false);
        rv_favorite.setHasFixedSize(true);


    }

    /**
     * Sets up the latest list, then starts the first load of all four sections through the network
     * check.
     */
    public void initSectionLatest() {

        sectionLatests = new ArrayList<>();

        itemLatestSection = new ItemLatestSection();
        itemLatestSection.setHeaderTitle("Новинки радио ›");
        itemLatestSection.setHeaderSubTitle("Свежие станции и обновления");

        rv_latest.setLayoutManager(new LinearLayoutManager(MainActivity.thisA, LinearLayoutManager.VERTICAL, false));
        rv_latest.setNestedScrollingEnabled(false);
        rv_latest.setHasFixedSize(true);

        //проверка есть ли интернет

        Tools.isNetworkAvailable(new Handler() {
            // what == 1 means the check found a connection; any other value shows the
            // no-connection toast and starts no requests.
            @Override
            public void handleMessage(Message msg) {
                //обрабатываем полученный результат
                if (msg.what == 1){
                    //запускаем запросы на сервер
                    initAsyncQueryCategory();

                    initAsyncQueryFavorite();

                    initAsyncQueryPopular();

                    initAsyncQueryLatest();

                } else {
                    //выведем сообщение об ошибке
                    Toast.makeText(MainActivity.thisA,
                            "Отсутствует интернет соединение", Toast.LENGTH_SHORT).show();
                }
            }
        }, 3000);


    }

    /**
     * The server time request starts first; the category request does not wait for it to finish,
     * it is only posted 10 ms later.
     */
    public void initAsyncQueryCategory() {

        //запрашиваем время сервера
        new AsyncGetTimeServer().execute();

        //откладываем запрос на 10 мс и выполняем его в UI-потоке
        new Handler().postDelayed(FragmentMain::postCategoryQueryToUi, 10);
    }

    /**
     * runOnUiThread runs the task at once when already on the UI thread, otherwise it posts it
     * there.
     */
    private static void postCategoryQueryToUi() {
        mainActivity.runOnUiThread(FragmentMain::executeCategoryQuery);
    }

    /**
     * The AsyncTask is started from the UI thread, as the AsyncTask API requires.
     */
    private static void executeCategoryQuery() {

        //запускаем загрузку данных с сервера
        new AsyncCategory().execute("http://radio-api.example/api/categories?sortBy=name&sortType=asc");
    }

    public void initAsyncQueryPopular() {

        //откладываем запрос на 10 мс и выполняем его в UI-потоке
        new Handler().postDelayed(FragmentMain::postPopularQueryToUi, 10);
    }

    private static void postPopularQueryToUi() {
        mainActivity.runOnUiThread(FragmentMain::executePopularQuery);
    }

    /**
     * Asks for ten stations sorted by total views, highest first.
     */
    private static void executePopularQuery() {

        //запускаем загрузку данных с сервера
        new AsyncPopular().execute("http://radio-api.example/api/stations?sortBy=totalViews&sortType=desc&limit=10");
    }

    public void initAsyncQueryFavorite() {

        //откладываем запрос на 10 мс и выполняем его в UI-потоке
        new Handler().postDelayed(FragmentMain::postFavoriteQueryToUi, 10);
    }

    private static void postFavoriteQueryToUi() {
        mainActivity.runOnUiThread(FragmentMain::executeFavoriteQuery);
    }

    /**
     * Favorites depend on a signed-in user, so the list is hidden when there is none and no
     * request is sent.
     */
    private static void executeFavoriteQuery() {

        //проверяем залогинен ли пользователь
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser!=null){

            // The user's Firebase uid is appended to the request as the token parameter.
            rv_favorite.setVisibility(View.VISIBLE);

            //запускаем загрузку данных с сервера
            new AsyncFavorite().execute("https://radio-api.example/api/favorite?get=true&token=" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        } else {

            rv_favorite.setVisibility(View.GONE);

        }
    }

    public void initAsyncQueryLatest() {

        //откладываем запрос на 10 мс и выполняем его в UI-потоке
        new Handler().postDelayed(FragmentMain::postLatestQueryToUi, 10);
    }

    private static void postLatestQueryToUi() {
        mainActivity.runOnUiThread(FragmentMain::executeLatestQuery);
    }

    /**
     * Asks for the ten most recent stations.
     */
    private static void executeLatestQuery() {

        //запускаем загрузку данных с сервера
        new AsyncLatest().execute("http://radio-api.example/api/latest?limit=10");
    }

//обновление данных
    @Override
    public void onRefresh() {

        //проверяем наличие интернет соединения
        Tools.isNetworkAvailable(new Handler() {
            // Same branch as the first load; only the failure path turns off the refresh
            // indicator, while on success it stays on here.
            @Override
            public void handleMessage(Message msg) {
                //обрабатываем полученный результат
                if (msg.what == 1){
                    //запускаем запросы на сервер
                    initAsyncQueryCategory();

                    initAsyncQueryFavorite();

                    initAsyncQueryPopular();

                    initAsyncQueryLatest();

                } else {
                    //выведем сообщение об ошибке
                    Toast.makeText(MainActivity.thisA,
                            "Отсутствует интернет соединение", Toast.LENGTH_SHORT).show();

                    //отключаем индикатор загрузки
                    mSwipyRefreshLayout.setRefreshing(false);
                }
            }
        }, 3000);

    }
}
