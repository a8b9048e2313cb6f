package com.welvevio.kqzcdriver;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welvevio.kqzcdriver.activity.MainActivity;
import com.welvevio.kqzcdriver.activity.OrderServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Test
    public void pushedOrderIsListedAndAccepted() throws Exception {
        AppHost host = new AppHost();
        Drivers.fix(30.2741, 120.1551);
        Drivers d = Drivers.loggedIn(host);
        Activity main = host.run(2000);
        main.findViewById(R.id.btn_state).performClick();
        host.run(3000);
        String id = Drivers.control("order/create?type=02&from=A&to=B&fromLat=30.275&fromLng=120.156&toLat=30.29&toLng=120.2");
        host.run(3000);
        RecyclerView list = main.findViewById(R.id.orderList);
        System.out.println("LIST " + list.getChildCount() + " " + list.getAdapter().getItemCount());
        View item = list.getChildAt(0);
        System.out.println("ITEM " + ((TextView) item.findViewById(R.id.tv_qidian)).getText() + " " + ((TextView) item.findViewById(R.id.tv_dist)).getText());
        item.findViewById(R.id.rushOrder).performClick();
        Activity trip = host.runUntil(OrderServiceActivity.class, 5000);
        System.out.println("SHOWN " + trip);
        host.run(3000);
        System.out.println("SHOWN " + host.shown());
        System.out.println("STATE " + Drivers.control("state"));
    }
}
