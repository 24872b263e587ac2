/*
 * Shows a paged, pull-to-refresh list of articles for the folder id passed in the fragment
 * arguments. Pages are fetched as JSON over HTTP by getNews, and each item is appended to
 * newsList, which the adapter displays. Pulling down clears the list and reloads page 1, while
 * pulling up asks for the page after pageNum until pageCount is reached. Tapping a row opens
 * ShowNewsFragment with that article's title, content and time. The view, list and page counters
 * live in fields, so they are shared by the callbacks and survive a return from the back stack.
 */
package cn.edu.rentedex.xgw.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.edu.rentedex.util.HttpUtils;
import cn.edu.rentedex.xgw.R;
import cn.edu.rentedex.xgw.adapter.ImageListViewAdapter;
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

public class LindaHelpOnlineFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
    private View view;
    private PullToRefreshListView listView;
    /**
     * Read from the "folderId" argument once, when the view is first built, and sent with every
     * request.
     */
    private int folderId;
    private List<News> newsList;
    private ImageListViewAdapter adapter;
    /**
     * Last page number the server reported; it stays 0 until a response with at least one item
     * arrives.
     */
    private int pageNum;
    private int pageCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, so a fragment recreated from the back stack keeps
        // its list, page counters and folderId instead of starting over. Page 1 is requested once,
        // when the view is first built.
        if (view == null) {
            folderId = getArguments().getInt("folderId");
            view = inflater.inflate(R.layout.viewpager_listview, container, false);
            listView = (PullToRefreshListView) view.findViewById(R.id.listView_refresh);
            listView.setMode(PullToRefreshBase.Mode.BOTH);

            newsList = new ArrayList<News>();
            adapter = new ImageListViewAdapter(getActivity(), newsList);
            listView.setAdapter(adapter);

            listView.setOnRefreshListener(this);
            listView.setOnItemClickListener(this);
            getNews(folderId, 1);
        }

        return view;
    }

    /**
     * Runs asynchronously, so the caller returns before any data is added and the callbacks below
     * fill the list later. It only appends to newsList, so callers that want a fresh list must
     * clear it first, as onPullDownToRefresh does.
     */
    private void getNews(int folderId, int p) {
        String address = "http://news.example/api/articleList.json";
        RequestParams params = new RequestParams();
        params.put("folderId", folderId);
        params.put("p", p);
        HttpUtils.get(address, params, new TextHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    // Any other status is dropped without a message; a malformed body says that
                    // loading failed.
                    if (statusCode == 200) {
                        JSONObject obj = new JSONObject(response);
                        JSONObject t = obj.getJSONObject("t");
                        JSONArray jay = t.getJSONArray("list");
                        // A missing field or a non-object entry throws JSONException. Items added
                        // before that point stay in the list.
                        for (int i = 0; i < jay.length(); i++) {
                            JSONObject object = (JSONObject) jay.get(i);
                            News news = new News();
                            news.setTitle(object.getString("title"));
                            news.setContent(object.getString("content"));
                            news.setTime(object.getString("createTime"));
                            news.setImg(object.getString("picture"));
                            newsList.add(news);
                            // The adapter is notified once per added item, not once per page.
                            adapter.notifyDataSetChanged();
                            // Both counters come from the page object "t", not from the item, so
                            // an empty list leaves the previous values in place.
                            pageNum = t.getInt("pageNum");
                            pageCount = t.getInt("pageCount");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "获取信息失败", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // The user may have left the fragment before the request failed.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "获取信息失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        newsList.clear();
        adapter.notifyDataSetChanged();
        getNews(folderId, 1);

        new FinishRefresh().execute();
    }

    /**
     * For example, with pageNum 2 and pageCount 3 this requests page 3. With pageNum 3 it shows
     * the last-page toast instead. Before any data has loaded, both are 0, so 0 + 1 <= 0 fails and
     * the toast shows.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        //获取下一页数据
        if (pageNum + 1 <= pageCount) {
            getNews(folderId, pageNum + 1);
        } else {
            Toast.makeText(getActivity(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
        }

        new FinishRefresh().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // PullToRefreshListView puts a header row at position 0, so list positions are one ahead
        // of newsList indexes.
        News news = newsList.get(position - 1);
        Bundle bundle = new Bundle();
        bundle.putString("title", news.getTitle());
        bundle.putString("content", news.getContent());
        bundle.putString("time", news.getTime());
        ShowNewsFragment showNewsFragment = new ShowNewsFragment();
        showNewsFragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Putting the transaction on the back stack lets Back bring this fragment back, and its
        // saved view keeps the loaded list.
        transaction.replace(R.id.content_frame, showNewsFragment);
        transaction.addToBackStack(null);
        transaction.commit();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The StatService resume and pause calls are paired so the statistics library can measure
        // time spent on this page.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);

    }

    /**
     * doInBackground does nothing, so onPostExecute runs on the UI thread in a later pass. This
     * ends the refresh indicator after the refresh callback has returned rather than inside it,
     * and it does not wait for the HTTP response.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, String> {


        @Override
        protected String doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            listView.onRefreshComplete();
        }
    }
}
