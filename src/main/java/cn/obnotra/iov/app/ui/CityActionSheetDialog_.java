/*
 * Subclass that supplies the threading behind the parent's @Background and @UiThread methods.
 * loadCityData is handed to BackgroundExecutor, while initCityView and loadComlete are posted to a
 * main-looper handler before calling the parent's versions. Instances come from getInstance_,
 * which builds a new object on every call.
 */
package cn.obnotra.iov.app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.BackgroundExecutor;

public final class CityActionSheetDialog_
    extends CityActionSheetDialog
{

    private Context context_;
    /**
     * Bound to the main looper, so posts made from the background task run on the UI thread in the
     * order they were posted.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private CityActionSheetDialog_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static CityActionSheetDialog_ getInstance_(Context context) {
        return new CityActionSheetDialog_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void loadComlete(final OnLoadCompleteListener onLoadCompleteListener) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                CityActionSheetDialog_.super.loadComlete(onLoadCompleteListener);
            }
        });
    }

    @Override
    public void initCityView() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                CityActionSheetDialog_.super.initCityView();
            }
        });
    }

    @Override
    public void loadCityData(final OnLoadCompleteListener onLoadCompleteListener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CityActionSheetDialog_.super.loadCityData(onLoadCompleteListener);
                } catch (Throwable e) {
                    // Forwards any failure to the default uncaught-exception handler; otherwise it
                    // would vanish inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
