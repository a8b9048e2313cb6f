/*
 * Runs the driver app's long-lived TCP link and location tracking inside a foreground Android
 * service. AMap location callbacks, together with navigation points queued in AppCacheManager,
 * update the shared car position; while a trip is running (orderState 3) they are also stored as
 * trace points for the current order. A Netty client sends a login line and then location reports
 * built from that shared position. A Handler-posted checker repeats every 3 s, or 15 s after a
 * failed attempt, and reconnects when replies stop or the channel closes. Local broadcasts trigger
 * connect, release and one-off sends, and server lines are acknowledged and passed to order
 * handling.
 */
package com.welvevio.kqzcdriver.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.navi.model.AMapNaviLocation;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.OrderServiceActivity;
import com.welvevio.kqzcdriver.activity.StartActivity;
import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.bean.CarPositionInfo;
import com.welvevio.kqzcdriver.bean.LatLngAndTime;
import com.welvevio.kqzcdriver.db.dao.TracePointDao;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.manage.CarPositionManager;
import com.welvevio.kqzcdriver.manage.SocketActionAndOrderManager;
import com.welvevio.kqzcdriver.manage.UserManager;
import com.welvevio.kqzcdriver.manage.UserSetDataManager;
import com.welvevio.kqzcdriver.rxbus.RxBus;
import com.welvevio.kqzcdriver.utils.LogUtils;
import com.tencent.bugly.crashreport.CrashReport;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.Delimiters;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.CharsetUtil;

import java.net.InetSocketAddress;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 长连接服务
 */
public class SocketService extends Service implements AMapLocationListener
{

    public static final String LOG_TAG = "SocketService";

    private LocalBroadcastManager localBroadcastManager;

    private MyApplication application;

    private AMapLocationClient locationClient = null;

    private AMapLocationClientOption locationOption = null;

    /**
     * The live Netty connection. It is assigned only after a successful connect and is not cleared
     * by disconnect, so isChannelOpen relies on channel.isOpen() rather than on null.
     */
    private Channel channel;

    /**
     * A new group is created on every connect attempt and shut down on failure or disconnect, so
     * each attempt owns its own I/O threads.
     */
    private EventLoopGroup eventLoopGroup;

    /**
     * Static guard against overlapping connects. It is set inside the synchronized block in
     * connect and cleared in connect's finally and in disconnect; while it is set, both connect
     * and the checker only log and reschedule.
     */
    private static boolean isConnecting = false;

    /**
     * Set after a successful connect and cleared by disconnect, channelInactive, exceptionCaught
     * and the failure paths. The checker combines it with isChannelOpen to choose its branch.
     */
    public static boolean isConnected = false;

    /**
     * Type codes prefix every outgoing line. Login and logout lines are type + token length + "00"
     * + token, e.g. a 32-char token gives "0032" + "00" + token.
     */
    public static final String TYPE_LOGIN = "00"; //登录

    public static final String TYPE_LOCATION = "01"; //1:定位数据同步包

    public static final String TYPE_LOGOUT = "99"; //99:关闭通道包

    private NumberFormat speedFormat;

    private NumberFormat coordFormat;

    /**
     * Normal period of the checker and of the retry after a successful connect. Failed attempts
     * use 15 s instead.
     */
    private int reconnectDelay = 3 * 1000; // 3秒

    /**
     * Created as a field, so it binds to the looper of the thread that constructs the service. The
     * checker therefore runs there even when it is posted from the connect thread.
     */
    private Handler handler = new Handler();

    private TracePointDao tracePointDao;

    private SocketReceiver socketReceiver;

    /**
     * Counts checker ticks since the last server line. handleMessage resets it to 0, and the
     * checker reconnects once it exceeds 3.
     */
    private int retryCount = 0;

    /**
     * Each tick takes exactly one branch. While connecting it only logs and does not repost; the
     * connect in progress reposts from its finally block. While connected it sends a report and
     * reposts, or reconnects when no reply has come back. Otherwise, if the driver is online, it
     * tears down and reconnects. If the driver is offline and not connected, no branch reposts, so
     * polling stops until something calls connect again.
     */
    private Runnable connectionChecker = new Runnable()
    {
        @Override
        public void run()
        {
            // 如果客户端处于连接状态，则轮询不再继续
            if (isConnecting)
            {
                LogUtils.logVerbose(LOG_TAG, "正在连接中(1)....");
            }
            else if (isConnected && SocketService.this.isChannelOpen())
            {
                sendMessage(buildLocationReport());
                // Trace with no replies: the counter reads 0,1,2,3 on the first four ticks, so
                // they repost; on the fifth tick it reads 4, which triggers a reconnect. The
                // increment below then runs after the reset and leaves the counter at 1.
                if (retryCount > 3)
                {
                    retryCount = 0;
                    disconnect();
                    new InitSocketThread().start();
                }
                else
                {
                    handler.postDelayed(connectionChecker, reconnectDelay);
                }
                retryCount++;
            }
            else if (!SocketService.this.isChannelOpen() && MyApplication.driverOnline && !isConnected)
            {
                disconnect();
                new InitSocketThread().start();
            }
            else if (MyApplication.driverOnline)
            {
                disconnect();
                new InitSocketThread().start();
            }
        }
    };

    //异常报警时间
    private long lastErrorLogTime = 0;

    //记录日志时间
    private long lastLogTime;

    @Override
    public void onCreate()
    {
        super.onCreate();
        application = MyApplication.getInstance();
        // Speed is formatted with at most 2 fraction digits and no grouping, e.g. 12.3456 becomes
        // "12.35".
        speedFormat = NumberFormat.getNumberInstance();
        speedFormat.setMaximumFractionDigits(2);
        speedFormat.setGroupingUsed(false);

        // Coordinates are formatted with at most 6 fraction digits and no grouping, e.g.
        // 116.3974281 becomes "116.397428".
        coordFormat = NumberFormat.getNumberInstance();
        coordFormat.setMaximumFractionDigits(6);
        coordFormat.setGroupingUsed(false);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        socketReceiver = new SocketReceiver();
        // These three local actions are dispatched by SocketReceiver to connect, disconnect and
        // send. The receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("com.kqzcdriver.connection_ACTION");
        intentFilter.addAction("com.kqzcdriver.release_ACTION");
        intentFilter.addAction("com.kqzcdriver.send_message_ACTION");
        localBroadcastManager.registerReceiver(socketReceiver, intentFilter);
        tracePointDao = new TracePointDao();
        initLocation();
    }

    /**
     * Each start command re-promotes the service to the foreground with the same notification id,
     * then returns the default restart mode.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        startForegroundNotification();
        return super.onStartCommand(intent, flags, startId);
    }

    public void startForegroundNotification()
    {
        // A fixed id, so repeated calls replace the same ongoing notification instead of adding
        // new ones.
        final int notifyId = 2010;
        startForeground(notifyId, buildNotification());
    }

    // 8.0 定位通知栏显示
    private NotificationManager notificationManager = null;
    private final static String CHANNEL_NAME = "BackgroundLocation";
    /**
     * Set after the first channel is created, so each service instance registers the channel at
     * most once. The channel id is the package name.
     */
    boolean channelCreated = false;

    /**
     * On Android O and newer, the notification needs a channel; the channel here is silent, with
     * no badge and no lights. Older versions use the builder without a channel.
     */
    private Notification buildNotification()
    {

        Notification.Builder builder;
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if (notificationManager == null)
            {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            String channelId = getPackageName();
            if (!channelCreated)
            {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(false);
                notificationChannel.setLightColor(getColor(R.color.color_ffd705));
                notificationChannel.setShowBadge(false);
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);
                channelCreated = true;
            }
            builder = new Notification.Builder(getApplicationContext(), channelId);
        }
        else
        {
            builder = new Notification.Builder(getApplicationContext());
        }
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher).setContentTitle("正在后台定位").setContentText("定位进行中")
                .setWhen(System.currentTimeMillis());

        // Notification.Builder.build() exists only from API 16; below that, the deprecated
        // getNotification() is used.
        if (android.os.Build.VERSION.SDK_INT >= 16)
        {
            notification = builder.build();
        }
        else
        {
            notification = builder.getNotification();
        }
        return notification;
    }

    /**
     * Continuous AMap location with address lookup enabled, delivered to onLocationChanged. The
     * client is stopped and destroyed in onDestroy.
     */
    private void initLocation()
    {
        locationClient = new AMapLocationClient(application);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport);
        locationOption.setNeedAddress(true);
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    /**
     * Polls the navigation queue until it is empty, converts each point, and stores the whole
     * batch under the current order. It returns the newest point, or null when nothing was queued.
     */
    private LatLngAndTime drainNaviLocations()
    {
        List<LatLngAndTime> locationList = new ArrayList<>();
        while (AppCacheManager.naviLocationQueue != null
                && !AppCacheManager.naviLocationQueue.isEmpty())
        {
            AMapNaviLocation navilocation = AppCacheManager.naviLocationQueue.poll();
            if (navilocation == null)
            {
                break;
            }
            LatLngAndTime trace = new LatLngAndTime();
            trace.lat = navilocation.getCoord().getLatitude();
            trace.lng = navilocation.getCoord().getLongitude();
            trace.time = navilocation.getTime();
            // Navigation speed arrives in km/h and is stored in m/s, e.g. 72 km/h gives
            // 72*1000/3600 = 20 m/s.
            trace.speed = navilocation.getSpeed() * 1000 / 3600f; // km/h -> m/s
            trace.angle = navilocation.getBearing();
            trace.accuracy = navilocation.getAccuracy();
            trace.matchStatus = 0;
            trace.matchNaviPath = navilocation.isMatchNaviPath() ? 1 : 0;
            // -1 and a GPS accuracy of 0 mark navigation-sourced points, since these have no AMap
            // location type.
            trace.locType = -1;
            trace.gpsAccuracy = 0;
            locationList.add(trace);
        }
        LatLngAndTime lastPoint = null;
        if (!locationList.isEmpty())
        {
            tracePointDao.insertPoints(MyApplication.orderId, locationList);
            lastPoint = locationList.get(locationList.size() - 1);
        }
        return lastPoint;
    }

    /**
     * Stores a fallback trace point from the plain AMap fix. The timestamp comes from the
     * server-synced clock rather than from the fix itself.
     */
    private void saveTracePoint(AMapLocation aMapLocation)
    {
        LatLngAndTime trace = new LatLngAndTime();
        trace.lat = aMapLocation.getLatitude();
        trace.lng = aMapLocation.getLongitude();
        trace.time = AppCacheManager.getInstance().getServerTime();
        trace.speed = aMapLocation.getSpeed();
        trace.angle = aMapLocation.getBearing();
        trace.accuracy = aMapLocation.getAccuracy();
        trace.gpsAccuracy = aMapLocation.getGpsAccuracyStatus();
        trace.locType = aMapLocation.getLocationType();
        // matchNaviPath is 1 only when both the GPS accuracy status and the location type are 1.
        // matchStatus is 1 in both branches.
        if (aMapLocation.getGpsAccuracyStatus() == 1 && aMapLocation.getLocationType() == 1)
        {
            trace.matchNaviPath = 1;
            trace.matchStatus = 1;
        }
        else
        {
            trace.matchNaviPath = 0;
            trace.matchStatus = 1;
        }
        tracePointDao.insertPoint(MyApplication.orderId, trace);
    }

    /**
     * Skips the update while navigation points are queued, so navigation data takes priority for
     * the shared car position.
     */
    private void updateCarPosition(AMapLocation aMapLocation)
    {
        CarPositionInfo orderPosition = new CarPositionInfo();
        orderPosition.lat = aMapLocation.getLatitude();
        orderPosition.lng = aMapLocation.getLongitude();
        orderPosition.speed = aMapLocation.getSpeed();
        orderPosition.angle = aMapLocation.getBearing();
        orderPosition.accuracy = aMapLocation.getAccuracy();
        if (AppCacheManager.naviLocationQueue == null || AppCacheManager.naviLocationQueue.isEmpty())
        {
            CarPositionManager.getInstance().updatePosition(orderPosition);
        }
    }

    private void updateCarPositionFromTrace(LatLngAndTime trace)
    {
        CarPositionInfo orderPosition = new CarPositionInfo();
        orderPosition.lat = trace.lat;
        orderPosition.lng = trace.lng;
        orderPosition.speed = trace.speed;
        orderPosition.angle = trace.angle;
        orderPosition.accuracy = trace.accuracy;
        CarPositionManager.getInstance().updatePosition(orderPosition);
    }

    /**
     * Order of work: record the fix state, store trace points and the car position, publish the
     * city, then notify MainActivity observers and post on the RxBus. A failed or null fix still
     * notifies observers, with null, and posts "location_error".
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation)
    {
        boolean locationSuccess = false;
        if (aMapLocation != null)
        {
            if (aMapLocation.getErrorCode() == 0)
            {
                CarPositionManager.currentCityCode = aMapLocation.getAddress();
                locationSuccess = true;
                // Runs for every successful fix while AppCacheManager.lastLocationTime is still 0.
                // That value is not set in this class.
                if (AppCacheManager.lastLocationTime == 0)
                {
                    //第一次获得到信息
                    UserManager.getInstance().updatePushAlias();
                    localBroadcastManager.sendBroadcast(new Intent("com.kqzcdriver.APP_STATE_CHANGE")
                            .putExtra("channel", 3));
                }
            }
            else
            {
                // Location errors are reported to the crash service at most once every 15 s.
                if (System.currentTimeMillis() - lastErrorLogTime > 15 * 1000)
                {
                    CrashReport.postCatchedException(new Exception(
                            aMapLocation.getErrorCode() + ":" + aMapLocation.getErrorInfo()));
                    lastErrorLogTime = System.currentTimeMillis();
                    LogUtils.logVerbose(LOG_TAG, aMapLocation.getErrorInfo());
                }
            }
        }
        try
        { // 行程中，保存轨迹点
            // During a trip, navigation points take precedence. The AMap fix is stored and used
            // only when the queue yielded nothing.
            if (!TextUtils.isEmpty(MyApplication.orderId)
                    && MyApplication.orderState == 3)
            {
                LatLngAndTime trace = null;
                if (AppCacheManager.naviLocationQueue != null
                        && !AppCacheManager.naviLocationQueue.isEmpty())
                {
                    trace = drainNaviLocations();
                }
                if (trace == null && locationSuccess)
                { // 没有接收到导航定位，存储高德定位
                    saveTracePoint(aMapLocation);
                }
                if (trace != null)
                { // 导航定位信息更新车辆位置
                    updateCarPositionFromTrace(trace);
                }
                else if (locationSuccess)
                { // 高德定位信息更新车辆位置
                    updateCarPosition(aMapLocation);
                }
            }
            else if (locationSuccess)
            {
                updateCarPosition(aMapLocation);
            }
            if (locationSuccess && !TextUtils.isEmpty(aMapLocation.getCity()))
            {
                CarPositionManager.getInstance().setCityCode(aMapLocation.getCityCode());
            }
        }
        catch (Exception e)
        {
            // If storing or updating fails, the car position is still refreshed from a successful
            // fix, so reports keep moving.
            CrashReport.postCatchedException(e);
            if (locationSuccess)
            {
                updateCarPosition(aMapLocation);
            }
        }

        // 分发定位信息
        com.welvevio.kqzcdriver.activity.MainActivity.notifyObservers(locationSuccess ? aMapLocation : null);
        if (locationSuccess)
        {
            try
            {
                if (!TextUtils.isEmpty(aMapLocation.getCityCode()))
                {
                    RxBus.getInstance().post("LOCATION_CHANGE",
                            aMapLocation.getCityCode());
                }
            }
            catch (Exception e)
            {
                CrashReport.postCatchedException(e);
                LogUtils.logError(LOG_TAG, e.getMessage(), true);
            }
        }
        else
        {
            RxBus.getInstance().post("LOCATION_CHANGE",
                    "location_error");
        }
    }

    /**
     * Returns null, so the service cannot be bound and runs only as a started service.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Builds one colon-separated report: lng:lat:orderId:speed:angle, then trip fields, voice
     * flag, region lng/lat and accuracy. Position fields are left empty when there is no valid
     * position, and accuracy becomes 0.0. The result is framed as "01" + token length + payload
     * length + token + payload.
     */
    public String buildLocationReport()
    {
        String token = UserManager.getInstance().getToken();
        StringBuffer sbRelatedData = new StringBuffer();
        CarPositionInfo currentPositionInfo = CarPositionManager.getInstance().getPosition();
        if (currentPositionInfo != null && currentPositionInfo.isValid())
        {
            sbRelatedData.append(coordFormat.format(currentPositionInfo.lng)).append(":")
                    .append(coordFormat.format(currentPositionInfo.lat));
        }
        else
        {
            sbRelatedData.append("").append(":").append("");
        }
        sbRelatedData.append(":").append(MyApplication.orderId);
        if (currentPositionInfo != null && currentPositionInfo.isValid())
        {
            sbRelatedData.append(":").append(speedFormat.format(currentPositionInfo == null ? "0" : currentPositionInfo.speed));
            sbRelatedData.append(":").append(currentPositionInfo.angle);
        }
        else
        {
            sbRelatedData.append(":").append("");
            sbRelatedData.append(":").append("");
        }
        if (MyApplication.orderState == 3)
        {
            // In trip state a zero trip start time throws a RuntimeException. On the checker path
            // nothing catches it.
            if (MyApplication.tripStartTime == 0)
            {
                throw new RuntimeException("让程序崩溃");
            }
            long currentTime = AppCacheManager.getInstance().getServerTime();
            long pass = currentTime - MyApplication.tripStartTime;
            // Elapsed minutes round up only when more than 1 s is left over. 125000 ms gives 2 min
            // plus 5000 ms, so 3; 120500 ms gives 2; a pass of zero or less sends 0.
            int passminute = (int) (pass / 60000);
            if (pass % 60000 > 1000)
            {
                passminute = passminute + 1;
            }
            sbRelatedData.append(":").append(AppCacheManager.getInstance().getPosition())
                    .append(":").append(pass > 0 ? passminute : 0);//行程数据累计分钟数
        }
        else
        {
            // Outside a trip, the trip part is the fixed text "0:0:1".
            sbRelatedData.append(":0:0:1");
        }
        sbRelatedData.append(":").append(UserSetDataManager.getInstance().isOpenVoice() ? "1" : "0");
        sbRelatedData.append(":").append(MyApplication.regionLng).append(":").append(MyApplication.regionLat);
        sbRelatedData.append(":").append(currentPositionInfo == null || !currentPositionInfo.isValid() ?0.0f:currentPositionInfo.accuracy);//精度
        // The lengths are plain decimal numbers without padding. A 32-char token and a 120-char
        // payload give "01" + "32" + "120" + token + payload.
        String resultStr = TYPE_LOCATION + token.length() + sbRelatedData.length()  + token + sbRelatedData.toString();
        // 日志中不写入 token
        if (System.currentTimeMillis() - lastLogTime > 30 * 1000)
        {
            // The payload, without the token, goes to the error log at most once every 30 s, and
            // to the debug log otherwise.
            lastLogTime = System.currentTimeMillis();
            LogUtils.logError(LOG_TAG, sbRelatedData.toString(), true);
        }
        else
        {
            LogUtils.logDebug(LOG_TAG, sbRelatedData.toString());
        }
        return resultStr;
    }

    /**
     * Appends CRLF so each message ends the way the line-based framing expects. Nothing is written
     * while the channel is closed.
     */
    public boolean sendMessage(String msg)
    {
        if (isChannelOpen())
        {
            channel.writeAndFlush(msg + "\r\n");
            return true;
        }
        return true;
    }

    /**
     * Dispatches the three local actions registered in onCreate. Connect is ignored while already
     * connected.
     */
    private class SocketReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("com.kqzcdriver.connection_ACTION"))
            {// 建立连接
                if (!isConnected)
                {
                    new InitSocketThread().start();
                }
            }
            else if (action.equals("com.kqzcdriver.release_ACTION"))
            {// 断开连接
                disconnect();
            }
            else if (action.equals("com.kqzcdriver.send_message_ACTION"))
            {
                // An intent with no data string sends a fresh location report; otherwise the data
                // string is sent as is.
                String sendMsg = intent.getDataString();
                if (TextUtils.isEmpty(sendMsg))
                {
                    sendMessage(buildLocationReport());
                }
                else
                {
                    sendMessage(sendMsg);
                }
            }
        }
    }

    /**
     * Runs connect off the caller's thread because bootstrap.connect(...).sync() blocks until the
     * attempt finishes.
     */
    class InitSocketThread extends Thread
    {
        InitSocketThread()
        {
        }

        @Override
        public void run()
        {
            super.run();
            connect();
        }
    }

    /**
     * Makes one connection attempt and always schedules the checker. A successful attempt retries
     * after 3 s, a failed one after 15 s. The early return while another attempt runs posts the
     * checker itself, because it leaves before the try and so skips the finally block.
     */
    private void connect()
    {// 开启轮询
        int delay_millis = reconnectDelay;
        synchronized (SocketService.class)
        {
            if (isConnecting)
            {
                LogUtils.logVerbose(LOG_TAG, "正在连接中...");
                handler.postDelayed(connectionChecker, delay_millis);
                return;
            }
            else
            {
                isConnecting = true;
            }
        }
        try
        {
            LogUtils.logVerbose(LOG_TAG, "正在建立连接");
            // A fresh group per attempt; the failure paths and disconnect shut it down again.
            eventLoopGroup = new NioEventLoopGroup();

            Bootstrap bootstrap = new Bootstrap();
            bootstrap.channel(NioSocketChannel.class);
            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
            bootstrap.option(ChannelOption.TCP_NODELAY, true);
            bootstrap.group(eventLoopGroup);

            String serverLocalIp = "tcp.server.example";
            int serverLocalPort = 9527;
            bootstrap.remoteAddress(serverLocalIp, serverLocalPort);
            bootstrap.handler(new ChannelInitializer()
            {
                @Override
                protected void initChannel(Channel channel) throws Exception
                {
                    initPipeline((SocketChannel) channel);
                }

                protected void initPipeline(SocketChannel ch) throws Exception
                {
                    ChannelPipeline pipeline = ch.pipeline();
                    // Inbound bytes are split on \n or \r\n into frames of at most 256 bytes, then
                    // decoded as UTF-8. An oversized frame raises an error that Netty sends to
                    // exceptionCaught.
                    pipeline.addLast("framer",
                            new DelimiterBasedFrameDecoder(256, Delimiters.lineDelimiter()));
                    pipeline.addLast("decoder", new StringDecoder(CharsetUtil.UTF_8));
                    pipeline.addLast("encoder", new StringEncoder(CharsetUtil.UTF_8));
                    pipeline.addLast("handler", new NettyClientHandler());
                }
            });

            try
            {
                InetSocketAddress address = new InetSocketAddress(serverLocalIp, serverLocalPort);
                // sync() blocks this thread and rethrows a connect failure, so failures usually
                // land in the catch below rather than the else branch.
                ChannelFuture future = bootstrap.connect(address).sync();
                if (future.isSuccess())
                {// 连接成功
                    // On success the service logs in first and then sends an immediate report,
                    // before the first checker tick 3 s later.
                    channel = future.channel();
                    isConnected = true;

                    LogUtils.logError(LOG_TAG, "连接成功", true);

                    /************* 登录 ******************/
                    sendMessage(TYPE_LOGIN + UserManager.getInstance().getToken().length() + "00" + UserManager.getInstance().getToken()
                    );
                    /************* 登录 ******************/

                    /************* 定位同步 ******************/
                    AppCacheManager.lastSyncTime = System.currentTimeMillis();
                    // Marks the sync time before the first report goes out.
                    sendMessage(buildLocationReport());
                    /************* 定位同步 ******************/

                }
                else
                {// 连接失败
                    if (channel != null)
                    {
                        channel.close();
                    }
                    if (eventLoopGroup != null)
                    {
                        eventLoopGroup.shutdownGracefully();
                    }
                    isConnected = false;
                    LogUtils.logError(LOG_TAG, "连接失败", true);
                    // Failures back off to 15 s before the checker tries again.
                    delay_millis = 15 * 1000;
                }
            }
            catch (Exception e1)
            {
                isConnected = false;
                if (channel != null)
                {
                    channel.close();
                }
                if (eventLoopGroup != null)
                {
                    eventLoopGroup.shutdownGracefully();
                }
                delay_millis = 15 * 1000;
                LogUtils.logError(LOG_TAG, "无法建立连接", true);
            }

        }
        catch (Exception e2)
        {
            isConnected = false;
            if (channel != null)
            {
                channel.close();
            }
            if (eventLoopGroup != null)
            {
                eventLoopGroup.shutdownGracefully();
            }
            delay_millis = 15 * 1000;
            LogUtils.logError(LOG_TAG, "连接IP失败", true);
        }
        finally
        {
            // Runs after every attempt that got past the guard. It broadcasts a state change,
            // releases the guard, and reposts the checker with the chosen delay.
            localBroadcastManager.sendBroadcast(new Intent("com.kqzcdriver.APP_STATE_CHANGE")
                    .putExtra("channel", 1));
            isConnecting = false;
            handler.postDelayed(connectionChecker, delay_millis);
        }
    }

    /**
     * Sends the logout line only while the channel is open, then closes the channel and the group,
     * broadcasts the state change and clears both flags. It is also called before every reconnect,
     * which lets connect's guard pass.
     */
    private void disconnect()
    {
        if (channel != null && this.isChannelOpen())
        {
            sendMessage(TYPE_LOGOUT + UserManager.getInstance().getToken().length() + "00" + UserManager.getInstance().getToken()
            );
        }
        if (channel != null)
        {
            channel.close();
        }
        if (eventLoopGroup != null)
        {
            eventLoopGroup.shutdownGracefully();

        }
        LogUtils.logError(LOG_TAG, "通道关闭成功", true);
        localBroadcastManager.sendBroadcast(new Intent("com.kqzcdriver.APP_STATE_CHANGE")
                .putExtra("channel", 1));
        isConnected = false;
        isConnecting = false;
    }

    public boolean isChannelOpen()
    {
        if (channel != null)
        {
            return channel.isOpen();
        }
        return false;
    }

    /**
     * Callbacks are removed before disconnect, so the checker cannot schedule a reconnect while
     * the service is being torn down.
     */
    @Override
    public void onDestroy()
    {
        if (locationClient != null)
        {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        localBroadcastManager.unregisterReceiver(socketReceiver);
        handler.removeCallbacks(connectionChecker);
        disconnect();
        super.onDestroy();
    }

    /**
     * Schedules StartActivity through the alarm service 6 s ahead, then kills this process after
     * the same 6 s, so the app comes back in a new process.
     */
    private void restartApplication()
    {
        final Intent intent = new Intent(MyApplication.getAppContext(), StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        final AlarmManager mgr = (AlarmManager) MyApplication.getAppContext().getSystemService(
                Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 6000, restartIntent); // 6秒后重启应用
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(6000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }).start();
    }

    /**
     * The last handler in the pipeline; it receives decoded lines and connection events.
     */
    private class NettyClientHandler extends SimpleChannelInboundHandler
    {

        @Override
        protected void channelRead0(ChannelHandlerContext channelHandlerContext, Object msg)
                throws Exception
        {
            // The cast holds because StringDecoder sits earlier in the pipeline and turns every
            // frame into a String.
            handleMessage(channelHandlerContext, (String) msg);
        }

        /**
         * Only marks the link as down and broadcasts. The next checker tick notices the closed
         * channel and reconnects.
         */
        @Override
        public void channelInactive(ChannelHandlerContext ctx)
        {
            try
            {
                super.channelInactive(ctx);
            }
            catch (Exception e)
            {
                LogUtils.logVerbose(LOG_TAG, e.getMessage());
            }
            LogUtils.logError(LOG_TAG, "连接断线", true);
            localBroadcastManager.sendBroadcast(new Intent("com.kqzcdriver.APP_STATE_CHANGE")
                    .putExtra("channel", 1));
            isConnected = false;
        }

        /**
         * Marks the link as down without closing it; the checker's branches decide whether to
         * reconnect.
         */
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
        {
            try
            {
                super.exceptionCaught(ctx, cause);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            isConnected = false;
            LogUtils.logError(LOG_TAG, "连接异常", true);
            localBroadcastManager.sendBroadcast(new Intent("com.kqzcdriver.APP_STATE_CHANGE")
                    .putExtra("channel", 1));
            LogUtils.logVerbose(LOG_TAG, cause.getMessage());
        }

        /**
         * Any inbound line counts as a reply: it refreshes the sync time and resets retryCount.
         * Lines not starting with "0" carry trip data or server time and are not acknowledged.
         * Lines starting with "0" are logged, acknowledged and passed to order handling.
         */
        protected void handleMessage(final ChannelHandlerContext ctx, String message)
        {
            AppCacheManager.lastSyncTime = System.currentTimeMillis();
            retryCount = 0;
            // Only incremented here, once per handled line. From 0, the 12th line sees 11 > 10,
            // disconnects and restarts the app.
            if (AppCacheManager.nightCount > 10)
            {
                disconnect();
                restartApplication();
                return;
            }
            RxBus.getInstance().post("LOCATION_CHANGE", "call");
            AppCacheManager.nightCount++;
            if (!message.startsWith("0"))
            {
                // During a trip, a line containing "." is forwarded as trip data.
                if (message.contains(".") && MyApplication.orderState == 3)
                { // 行程数据更新
                    RxBus.getInstance().post(OrderServiceActivity.TAG, message);
                }
                else if (!AppCacheManager.serverTimeSynced)
                {
                    // The first line without "." is parsed as the server time in ms, paired with
                    // elapsedRealtime for later time calculations. A non-numeric line throws, and
                    // Netty passes the error to exceptionCaught.
                    AppCacheManager.getInstance().setServerTime(Long.valueOf(message));
                    AppCacheManager.serverTimeSynced = true;
                    AppCacheManager.getInstance().setSyncElapsedTime(SystemClock.elapsedRealtime());
                }
                return;
            }
            LogUtils.logError(LOG_TAG, message, true);
            // The acknowledgement echoes the message: "05" + token length + message length + token
            // + message.
            sendMessage("05" + UserManager.getInstance().getToken().length() + message.length() + UserManager.getInstance().getToken() + message);
            SocketActionAndOrderManager.getInstance().handleSocketMessage(message);
        }

    }

}
