package com.lansario;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.lansario.pref.AppPreferences;
import com.lansario.utilities.Global;

public class UnityInitializer {
    private Context context;
    private static UnityInitializer instance;
    private ANRWatchDog watcher;
    private final String[] packageNames = new String[]{
            "com.ibs.jailescape.prisonsurvival.stealthmission",
            "com.ibs.dinosaur.kingdom.battle.simulator",
            "com.ibs.americanhero.openworld.survivalshooting.fpsgames",
            "com.rlg.flying.tiger.bike.robot.transform",
            "com.rlg.mechanical.excavator.robot.flying.transforme",
            "com.multi.robot.games.army.truck.robot.cargame",
            "com.rlg.multirobot.dino.attackgames.flying.bike.transform",
            "com.ggv.grand.city.thug.crime.gangester",
            "com.miami.ropehero.amazing.superhero.grand.vegas.mafia",
            "com.rlg.future.robot.transform.car.racing",
            "com.rgs.free.bike.stunts.top.motocycle.racing.games",
            "com.gf.virtual.tiger.family.simulator.wildgames",
            "com.gf.offroad.driving.games",
            "com.gf.mega.ramps.games",
            "com.virtual.themother",
            "com.gf.rampcar.racing.stunts.extreme",
            "com.gp.stickmangames.cityconstruction.buildingmaker",
            "com.hgs.impossible.school.bus.simulator.tracks.driving.stunts",
            "com.ggv.grand.city.robbery.gangester.kill",
            "com.hgs.tuk.tu.rickshaw.megaramp.gtracing.stunts.free",
            "com.hgs.ambulance.stunt.driving.megaramp.racingstunts",
            "com.gf.projectrunway.cityairport.constructionbuilder",
            "com.gp.snow.city.construction.excavator",
            "com.hbg.spider.stickman.hero.gangster.crime.city"
    };

    public static UnityInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new UnityInitializer(context);
        }
        return instance;
    }


    private volatile int waitTime = 1800;

    private UnityInitializer(Context context) {
        this.context = context;

        AppPreferences.getInstance(this.context);
        watcher = new ANRWatchDog(400);
        // Let ANRWatchDog report all application's threads
        watcher.setReportAllThreads();
        watcher.setIgnoreDebugger(true);
        watcher.setANRListener(new ANRWatchDog.ANRListener() {
            public void onAppNotResponding(ANRError error) {
                Global.killCurrentProcess();
            }
        });

        watcher.setANRInterceptor(new ANRWatchDog.ANRInterceptor() {
            public long intercept(long duration) {
                long delay = waitTime - duration;
                if (delay > 0) {
                    Global.Log("ANRWaaa", "Intercepted ANR that is too short ("
                            + duration + " ms), postponing for " + delay + " ms.");
                }
                return delay;
            }
        });

        if (!isPackageAllowed()) return;
        installExceptionHandler(null);
        watcher.start();
    }
    private boolean isPackageAllowed(){
        try {
            PackageInfo packageInfo  = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            for (String name:packageNames){
                if(packageInfo.packageName.equals(name)){
                    Global.Log("aaaaPkg","pkgMatched");
                    return true;
                }
            }
            Global.Log("aaaaPkg","nopkg:_"+packageInfo.packageName);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }catch (Exception ex){
        }
        return true;
    }
    public void StartListening(String unityClass, String unityCallback, String extra) {
    }
    public void  SetHandler(Activity activity){
        installExceptionHandler(activity);
    }
    public void CurrentLoadedScene(Activity activity, String scene, String hash, String build) {
        installExceptionHandler(activity);
    }

    private void installExceptionHandler(Activity activity) {
        if(!isPackageAllowed()) return;
        if (activity!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyExceptionHandler.setHandler(context);
                }
            });
        }else {
            if(context!=null) {
                MyExceptionHandler.setHandler(context);
            }
        }

    }

    public  void updateWaitTime(int value){
        waitTime =value;
    }



    public void TestSleep(final Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(8000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });


    }
    public void InfiniteLoop(final Activity activity ){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                while (true){

                }
        }
        });
    }

    private final  Object lock = new Object();
    /**
     * Simulate dead lock
     * @param activity activity
     */
    public void DeadLock(final Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LockerThread lockerThread = new  LockerThread(activity);
                lockerThread.start();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock){
                            Global.Log("ANRaaaFailed","There should be a dead lock before this message");
                        }
                    }
                }, 1000);

            }
        });
    }

    public void Crash(Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                throw new RuntimeException("Boom!");
            }
        });
    }

    public void CrashCatch(Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int value = 6 / 0;
                }catch (Exception ex) {
                    Global.Log(ex.getMessage());
                }

            }
        });

    }


    public String GetStatistics() {
        return "_";
    }
    public class LockerThread extends Thread{
        private Activity activity;
        LockerThread(final Activity activity){
            setName("APP: Locker");
            this.activity = activity;
        }

        @Override
        public void run() {
            synchronized (lock){
                while (true){
                    TestSleep(activity);
                }
            }
        }
    };

    public void PostNonFatalError(String value){
    }

    //////////////////////////////////////////////////////
    // use this method to track statistics in your app. //
    //////////////////////////////////////////////////////
    public void SaveStatistics(String val1, String val2, int val3 , int val4 , String val5, int val6,
                               int val7, float val8, String val9, String val10, int val11, int val12) {
    }
}
