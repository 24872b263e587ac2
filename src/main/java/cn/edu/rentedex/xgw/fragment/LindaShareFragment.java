/*
 * Shows one folder of articles from the rentedex API as a pull-to-refresh list and opens a tapped
 * article in ShowNewsActivity. onCreateView builds the view once from the "folderId" and "lable"
 * arguments. onStart and a pull-down clear newsList and fetch page 1, while a pull-up fetches page
 * pageNum + 1 and appends it. getNews is the only code that fills newsList, pageNum and pageCount,
 * which the pull-up check and item clicks then read. Each pull also starts a FinishRefresh task
 * that closes the refresh indicator after a fixed delay, whenever the request returns.
 */
package cn.edu.rentedex.xgw.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.edu.rentedex.util.HttpUtils;
import cn.edu.rentedex.xgw.R;
import cn.edu.rentedex.xgw.activity.ShowNewsActivity;
import cn.edu.rentedex.xgw.adapter.TextListViewAdapter;
import cn.edu.rentedex.xgw.entity.News;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资料分享标志性同学
 */
public class LindaShareFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    /**
     * Looked up once in onCreateView and reused for the connectivity check before every request.
     */
    private ConnectivityManager manager;
    private NetworkInfo netInfo;
    /**
     * Folder whose articles are listed; it is sent as the folderId request parameter.
     */
    private int folderId;
    /**
     * Not used for the request; it is passed on unchanged to ShowNewsActivity under the same
     * "lable" key.
     */
    private String lable;
    /**
     * Kept across onCreateView calls, so a later call returns the same view and skips setup,
     * keeping newsList, the adapter and the page state.
     */
    private View view;

    private ProgressBar progressBar;
    private PullToRefreshListView listView;
    private TextListViewAdapter adapter;
    private List<News> newsList;
    private int pageNum;    //当前第几页
    private int pageCount; //总页数

    public LindaShareFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            Bundle bundle = getArguments();
            // getArguments() must not be null here or this line throws; a Bundle without
            // "folderId" reads as 0.
            folderId = bundle.getInt("folderId");
            lable = bundle.getString("lable");

            view = inflater.inflate(R.layout.viewpager_listview,container,false);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            listView = (PullToRefreshListView) view.findViewById(R.id.listView_refresh);
            // BOTH enables the pull-down gesture (reload page 1) and the pull-up gesture (load the
            // next page).
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            newsList = new ArrayList<>();
            //初始化适配器
            adapter = new TextListViewAdapter(getActivity(), newsList);
            listView.setAdapter(adapter);

            listView.setOnRefreshListener(this);
            listView.setOnItemClickListener(this);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start, including a return from ShowNewsActivity, empties the list and reloads page
        // 1, so pages loaded by pull-up are dropped.
        newsList.clear();
        adapter.notifyDataSetChanged();
        // With no active connection no request is sent and the list stays empty until a later
        // pull.
        netInfo = manager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            getNews(folderId, 1);
        } else {
            Toast.makeText(getActivity(), "当前无网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends an asynchronous GET for page p of the folder's article list. The handler runs later
     * and appends the parsed items to newsList, so callers that want a fresh page 1 clear the list
     * before calling.
     */
    private void getNews(int folderId, int p) {
        String address = "http://xgw.rentedex.edu.cn/api/articleList.json";
        RequestParams params = new RequestParams();
        params.put("folderId", folderId);
        params.put("p", p);
        HttpUtils.get(address, params, new TextHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // The progress bar is hidden on this 200 path, or when the request fails.
                if (statusCode == 200) {
                    progressBar.setVisibility(View.INVISIBLE);
                    try {
                        // Expects {"t": {"list": [...], "pageNum": n, "pageCount": m}}. A missing
                        // key or wrong type throws JSONException and parsing stops, but items
                        // added before that stay in the list.
                        JSONObject item = new JSONObject(response);
                        JSONObject t = item.getJSONObject("t");
                        JSONArray jay = t.getJSONArray("list");
                        for (int n = 0; n < jay.length(); n++) {
                            JSONObject object = (JSONObject) jay.get(n);
                            News news = new News();
                            news.setTitle(object.getString("title"));
                            // Each item stores an article URL built from its id, so articleId 42
                            // ends in /api/article/42.htm.
                            news.setContent("http://xgw.rentedex.edu.cn/api/article/" + object.getInt("articleId") + ".htm");
                            news.setTime(object.getString("createTime"));
                            news.setImg(object.getString("picture"));
                            newsList.add(news);
                            // Notifying inside the loop redraws the list after every added item.
                            adapter.notifyDataSetChanged();

                            // The paging values are copied inside the loop, so a response with an
                            // empty list leaves pageNum and pageCount as they were (both 0 before
                            // any load).
                            pageNum = t.getInt("pageNum");
                            pageCount = t.getInt("pageCount");
                        }
                    } catch (JSONException e) {
                        // Parse errors are only printed, and the user gets no message.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                progressBar.setVisibility(View.INVISIBLE);
                // The user may have left the fragment before the request failed.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "获取信息失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    //下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        netInfo = manager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            // Formats the current date and time in abbreviated form for the "last updated" header
            // of the pull-down view.
            String label = DateUtils.formatDateTime(
                    getActivity(),
                    System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL
            );

            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新于" + label);
            //下拉刷新，先清空list ，在添加
            newsList.clear();
            // The bar stays visible until a 200 response arrives or the request fails.
            progressBar.setVisibility(View.VISIBLE);
            // Notifying right after the clear stops the adapter from showing rows of the emptied
            // list while page 1 loads.
            adapter.notifyDataSetChanged();

            getNews(folderId, 1);
        } else {
            Toast.makeText(getActivity(), "当前无网络连接", Toast.LENGTH_SHORT).show();
        }
        // Started whether or not a request was sent, so the pull indicator always closes after
        // about 800 ms.
        new FinishRefresh().execute();
    }

    /**
     * 上推刷新：如果页数不是最后一页，加载下一页并追加到已有list后
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        netInfo = manager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            // With pageNum 2 and pageCount 3 this requests p=3, and with pageNum 3 it shows the
            // last-page toast. Before any successful load both are 0, so 1 <= 0 fails and the
            // toast shows as well.
            if ((pageNum + 1) <= pageCount) {
                getNews(folderId, pageNum + 1);
            } else {
                Toast.makeText(getActivity(), "已经是最后一页啦", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "当前无网络连接", Toast.LENGTH_SHORT).show();
        }
        new FinishRefresh().execute();
    }

    //完成刷新
    private class FinishRefresh extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                // The delay is fixed and does not wait for the HTTP response.
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread after the delay and hides the pull indicator.
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one to turn the row position into a newsList index, so position 1 reads
        // newsList.get(0).
        News news = newsList.get(position - 1);
        Intent intent = new Intent(getActivity(), ShowNewsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("lable", lable);
        bundle.putString("content", news.getContent());
        intent.putExtras(bundle);
        // ShowNewsActivity gets only the label and the article URL, not the title or time.
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so StatService can measure how long this fragment is shown.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
