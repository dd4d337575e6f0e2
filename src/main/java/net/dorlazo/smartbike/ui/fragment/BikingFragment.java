/*
 * The home screen's riding panel. MainActivity gives it the ride state, whether the bike is smart,
 * and the last position; the panel shows bike number, time and fee. For non-smart bikes it shows a
 * return button. A return sends a fresh signed request through ReturnBikePresenter. A successful
 * reply is posted to MainActivity as an EVENT_BYKEFINISH FourComponentsEvent, while a refusal or a
 * failure shows a toast. Data may arrive before or after the view is created; showData covers both
 * orders.
 */
package net.dorlazo.smartbike.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;

import net.dorlazo.smartbike.R;
import net.dorlazo.smartbike.bean.BikingStateBean;
import net.dorlazo.smartbike.bean.ReturnBikeBean;
import net.dorlazo.smartbike.event.FourComponentsEvent;
import net.dorlazo.smartbike.network.callBack.ReturnBikeCallBack;
import net.dorlazo.smartbike.network.presenter.ReturnBikePresenter;
import net.dorlazo.smartbike.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description 首页骑行中面板. 硬件锁(密码锁)的单车在此还车, 结果以FourComponentsEvent交给首页
 */
public class BikingFragment extends BaseFragment implements ReturnBikeCallBack {

    private TextView tvBikeNumber, tvTime, tvFee;
    private Button btnReturnBike;
    /**
     * Defaults to true, so the return button stays hidden until data says the bike is not smart.
     */
    private boolean isSmartBike = true;
    /**
     * Stays null until setDataOnTheView, and showData shows nothing while it is null.
     */
    private BikingStateBean bikingStateBean;
    /**
     * May be null; returnBike then sends "0" for both coordinates.
     */
    private LatLng location;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_biking, container, false);
        tvBikeNumber = view.findViewById(R.id.tv_biking_bike_number);
        tvTime = view.findViewById(R.id.tv_biking_time);
        tvFee = view.findViewById(R.id.tv_biking_fee);
        btnReturnBike = view.findViewById(R.id.btn_biking_return_bike);
        btnReturnBike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnBike();
            }
        });
        // Shows data that arrived before the view was created.
        showData();
        return view;
    }

    /**
     * The panel is added before its view exists, so the data is kept and shown once it does.
     */
    public void setDataOnTheView(boolean isSmartBike, BikingStateBean bikingStateBean, LatLng location) {
        this.isSmartBike = isSmartBike;
        this.bikingStateBean = bikingStateBean;
        this.location = location;
        showData();
    }

    private void showData() {
        // Returns early when either the views or the data are missing; whichever arrives second
        // triggers the display.
        if (tvBikeNumber == null || bikingStateBean == null) {
            return;
        }
        BikingStateBean.BikingStateDetail detail = bikingStateBean.getBikingStateDetail();
        tvBikeNumber.setText("车号: " + detail.getBikeNumber());
        tvTime.setText("骑行时间: " + detail.getRideTime());
        tvFee.setText("费用: " + detail.getOrderMoney() + " 元");
        // Smart bikes hide the button, because their return is not started from this panel.
        btnReturnBike.setVisibility(isSmartBike ? View.GONE : View.VISIBLE);
    }

    private void returnBike() {
        // A new timestamp and sign are made for every return attempt.
        initUserData();
        // Coordinates are sent as strings, for example a longitude of 116.4 becomes "116.4".
        String lon = location == null ? "0" : String.valueOf(location.longitude);
        String lat = location == null ? "0" : String.valueOf(location.latitude);
        new ReturnBikePresenter(this).returnBike(getUserId(), getSign(), getTimeStamp(),
                bikingStateBean.getBikingStateDetail().getBikeNumber(), lon, lat);
    }

    @Override
    public void onReturnBikeSuccess(ReturnBikeBean returnBikeBean) {
        // Success needs both status "1" and a detail object; a reply missing either is treated as
        // a refusal.
        if ("1".equals(returnBikeBean.getStatus()) && returnBikeBean.getReturnBikeDetail() != null) {
            Bundle bundle = new Bundle();
            // The bean is stored under its simple class name, so the receiver must read it with
            // the same key.
            bundle.putSerializable(ReturnBikeBean.class.getSimpleName(), returnBikeBean);
            EventBus.getDefault().post(new FourComponentsEvent(MainActivity.EVENT_BYKEFINISH, bundle, "MainActivity"));
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), "还车失败（" + returnBikeBean.getMsg() + "）", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onReturnBikeError() {
        // Same guard here: a failure after detaching is dropped without a message.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "还车失败, 请检查网络或重试", Toast.LENGTH_SHORT).show();
        }
    }
}
