/*
 * Builds the side drawer menu by pairing each title in the function_items string array with the
 * icon at the same index, and passes every tap on to the host activity. onAttach stores the
 * activity as callListener, and the click listener set in onCreateView calls its ItemSelect with
 * the row position and title. The activity must therefore implement InteractiveCallListener before
 * any click arrives.
 */
package cn.edu.rentedex.xgw.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.edu.rentedex.util.MyApplication;
import cn.edu.rentedex.xgw.R;
import cn.edu.rentedex.xgw.interactive.InteractiveCallListener;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 侧滑菜单
 */
public class MenuLeftFragment extends Fragment implements InteractiveCallListener {

    MyApplication myApplication;
    private String[] mFunctionTitles;
    /**
     * Icons are matched to titles by index, so function_items must not have more than these eleven
     * entries, or building the dataset throws ArrayIndexOutOfBoundsException.
     */
    private Object[] mFunctionIcons = {R.drawable.icon_shouye, R.drawable.icon_xinsheng, R.drawable.icon_yuanxi,
            R.drawable.icon_zizhu,R.drawable.icon_yuanxi, R.drawable.icon_xinli, R.drawable.icon_chaxun,
            R.drawable.icon_yuyue,R.drawable.icon_dianming,R.drawable.icon_gongxiang,R.drawable.icon_fengxiang};

    private List<HashMap<String, Object>> dataset;
    private ListView listView;
    private static final String KEY_ICON = "icon";
    private static final String KEY_NAME = "name";
    /**
     * Tells SimpleAdapter to bind each map's icon to R.id.imageView and its name to R.id.textView
     * in every drawer_list_item row.
     */
    private String[] from = {KEY_ICON, KEY_NAME};
    private int[] to = {R.id.imageView, R.id.textView};

    private View view;

    //与Activity交互的回调接口
    InteractiveCallListener callListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The menu is built only on the first call, and later calls return the cached view with
        // the same dataset and listener.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_menuleft, container, false);
            myApplication = (MyApplication) getActivity().getApplication();
            listView = (ListView) view.findViewById(R.id.left_drawer);

            mFunctionTitles = getResources().getStringArray(R.array.function_items);
            dataset = new ArrayList<>();

            // Row i gets mFunctionIcons[i] and mFunctionTitles[i], so the two arrays must stay in
            // the same order.
            for (int i = 0; i < mFunctionTitles.length; i++) {
                HashMap<String, Object> map = new HashMap<>();
                map.put(KEY_ICON, mFunctionIcons[i]);
                map.put(KEY_NAME, mFunctionTitles[i]);
                dataset.add(map);
            }
            listView.setAdapter(new SimpleAdapter(getActivity(), dataset, R.layout.drawer_list_item, from, to));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //点击左侧列表项时回调Activity
                    callListener.ItemSelect(position, mFunctionTitles[position]);
                }
            });

        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    //获取Activity实现的回调接口
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time, rather than
            // on the first menu click.
            callListener = (InteractiveCallListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + "must implement InteractiveCallListener");
        }
    }

    @Override
    public void ItemSelect(int position, String title) {
        // Only prints to standard output, and calls from the activity do not change the menu.
        System.out.println("由Activity传输过来的信息");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this fragment's resume and pause to StatService.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
