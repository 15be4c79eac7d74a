package app.util;

import android.os.Handler;

import com.bramenex.AppContext;

import logging.Logger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Throttles outgoing messages to at most one per 200 ms. A newer message replaces an unsent one
 * with the same key.
 */
public class SlowBtHelper {

    //用于延时发送数据
    public Handler handler=new Handler();

    //下一次允许发送数据的时间点
    public long nextSendTime=0;

    //待发送的key-value消息，相同key的消息会被替换
    public HashMap pendingMessages =new LinkedHashMap();

    /**
     * Call from the thread that owns handler. pendingMessages is shared with sendTask without
     * locking.
     */
    public void enqueue( String key, HashMap msg) {

        Logger.log("SlowBtHelper","put="+key);

        //队列为空时才启动发送任务，否则只加入队列
        if (pendingMessages.size() == 0){

            //如果之前存在，直接替换掉，这样不影响总数
            pendingMessages.put(key, msg);

            // Waits out the rest of the gap since the last send. With nextSendTime at now+150 the
            // delay is 150. A time already past still posts with a 1 ms delay.
            long delay = nextSendTime - System.currentTimeMillis();
            if (delay <= 0) {
                delay=1;
            }

            Logger.log("SlowBtHelper", "post delay="+delay);

            //延时后开始逐条发送数据
            handler.postDelayed(sendTask, delay);

        }else{

            //如果之前存在，直接替换掉，这样不影响总数
            pendingMessages.put(key, msg);
        }
    }

    //逐条发送队列中的消息
    public Runnable sendTask=new Runnable() {
        @Override
        public void run() {

            AppContext appContext = AppContext.getInstance();
            //如果当前是不通信的状态，则不再循环发送
            if(!appContext.canSendBtMsg()){
                // Everything queued is dropped. The next enqueue finds the map empty and restarts
                // the task.
                pendingMessages.clear();
                return;
            }

            // While the manager is busy the task retries every 73 ms, and the message stays
            // queued.
            if(appContext.mMyBleManager.hasPendingSend()){
                //如果异步线程在忙，则延时发送
                handler.postDelayed(this, 73);
                return;
            }

            //获取第一个数据
            Iterator<Map.Entry> iterator=pendingMessages.entrySet().iterator();
            // Keys go out in the order they were first queued; a replaced message keeps its place.
            if(iterator.hasNext()){

                Map.Entry entry =iterator.next();

                HashMap obj = (HashMap) entry.getValue();


                // Removing through the map is fine here because the iterator is not used again.
                pendingMessages.remove(entry.getKey());

                Logger.log("SlowBtHelper", "remove="+entry.getKey());


                //发送数据
                send(obj);

                // Once the queue is empty the task stops rescheduling, and only enqueue restarts
                // it.
                if(pendingMessages.size()>0)
                    //循环发送下一条数据
                    handler.postDelayed(this, 200);

                return;
            }

        }
    };

    /**
     * nextSendTime is set before the checks, so even a skipped send delays the next one by 200 ms.
     */
    public final void send(HashMap map){

        //设置下一回合的发送时间，取当前时间+200ms
        nextSendTime=System.currentTimeMillis()+200;

        //查看是否有回调对象，有则回调
        AppContext appContext = AppContext.getInstance();
        //如果当前是不通信的状态，则马上退出
        if(!appContext.canSendBtMsg())
            return;

        // The callback does the actual sending. A map without "callable" only updates the timing.
        if(map.containsKey("callable")){

            final ResultCallback callable=(ResultCallback)map.get("callable");
            callable.onResult(map);

        }
    }
}
