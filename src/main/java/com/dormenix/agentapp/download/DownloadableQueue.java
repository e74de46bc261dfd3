/*
 * Keeps download tasks in a HashMap keyed by id, alongside an ordered list of waiting ids that
 * next() takes from the front. The constructor loads saved tasks from DownLoadDataBase. push() and
 * resume() add ids to the wait list, while pause() and remove() take them out. The map holds every
 * known task, whether it is waiting or not. Each task is given a notification id from a counter
 * that only grows.
 */
package com.dormenix.agentapp.download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 下载队列管理
 */

@SuppressWarnings("all")
class DownloadableQueue {

    private HashMap<String, Downloadable> mapOfDownloadables ;
    private List<String> listOfWaits ;
    /**
     * Shared by the constructor and push(). It is pre-incremented, so the first id is 1, and a
     * task pushed again gets a new id.
     */
    private int lastNotificationId;
    
    DownloadableQueue(){
        mapOfDownloadables = new HashMap<>(10);
        listOfWaits = new ArrayList<>(10);
        //初始化下载数据，未完成的任务置为暂停
        List<Downloadable> downloadables = DownLoadDataBase.getInstance().getDownloadables();
        for (Downloadable downloadable: downloadables) {
            downloadable.setNotificationId(++lastNotificationId);
            // Saved tasks with status 0 or 1 are set to 2, the value pause() also sets. The wait
            // list starts empty, so none of them runs until push() or resume() is called.
            if(downloadable.getStatus() == 1 || downloadable.getStatus() == 0){
                downloadable.setStatus(2);
            }
            mapOfDownloadables.put(downloadable.getId(), downloadable);

        }
    }
    /**
     * 插入新的下载task
     */
    boolean push(Downloadable downloadable) {
        String id = downloadable.getId();
        boolean flag = false;
        // Empty ids and ids that are already waiting are refused with false. An id that is in the
        // map but not waiting is queued again.
        if (!id.isEmpty() && !listOfWaits.contains(id) ) {
            downloadable.setNotificationId(++lastNotificationId);
            downloadable.setStatus(0);
            listOfWaits.add(id);

            // For a known id, the stored object stays in the map and is what next() returns,
            // although the status and notification id were set on the argument.
            if(!mapOfDownloadables.containsKey(id))
                mapOfDownloadables.put(id, downloadable);
            flag = true;
        }
        return flag;
    }

    /**
     * 取出下一个待下载的task
     */
    Downloadable next() {
        Downloadable downloadable = null;
        if (listOfWaits.size() > 0) {
            String id = listOfWaits.get(0);
            listOfWaits.remove(0);
            downloadable = mapOfDownloadables.get(id);
        }
        return downloadable;
    }

    /**
     * 当前任务暂停
     */
    void pause(String id) {
        listOfWaits.remove(id);
        Downloadable downloadable = mapOfDownloadables.get(id);
        if (downloadable != null)
            downloadable.setStatus(2);
    }

    /**
     * 当前任务恢复
     */
    void resume(String id) {
        Downloadable downloadable = mapOfDownloadables.get(id);
        if (downloadable != null) {
            // A task that is already waiting keeps its place. Status 1 is left as it is, and any
            // other status becomes 0.
            if(!listOfWaits.contains(id))
                listOfWaits.add(id);
            if(downloadable.getStatus() != 1)
                downloadable.setStatus(0);
        }
    }

    /**
     * 移除task
     */
    void remove(String id) {
        listOfWaits.remove(id);
        mapOfDownloadables.remove(id);
    }

    Downloadable getDownloadable(String id) {
        return mapOfDownloadables.get(id);
    }

    /**
     * 获取当前队列中所有下载
     */
    List<Downloadable> getListOfDownloadables() {
        return new ArrayList<>(mapOfDownloadables.values());
    }
}
