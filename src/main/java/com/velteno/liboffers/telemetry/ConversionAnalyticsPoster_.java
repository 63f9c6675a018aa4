/*
 * Subclass of ConversionAnalyticsPoster that wires uuidManager and context from the given Context.
 * It moves session start and appstore open events onto a background executor, so the superclass's
 * work for them runs off the caller's thread. Every other event runs in the superclass on the
 * calling thread.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.user.UuidManager_;

import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;

public final class ConversionAnalyticsPoster_
    extends ConversionAnalyticsPoster
{

    private Context context_;

    private ConversionAnalyticsPoster_(Context context) {
        context_ = context;
        init_();
    }

    public static ConversionAnalyticsPoster_ getInstance_(Context context) {
        return new ConversionAnalyticsPoster_(context);
    }

    private void init_() {
        // Each poster gets its own UuidManager_, bound to the same Context.
        uuidManager = UuidManager_.getInstance_(context_);
        context = context_;
    }

    @Override
    public void logSessionStartEventWithData(final HashMap<String, String> data) {
        // Queued with zero delay, and the method returns before the event is handled, so no
        // failure can reach the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ConversionAnalyticsPoster_.super.logSessionStartEventWithData(data);
                } catch (final Throwable e) {
                    // A failure goes to the default uncaught-exception handler, because no caller
                    // is left to catch it.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void logAppstoreOpenEventForOffer(final Offer offer, final HashMap<String, Object> data) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ConversionAnalyticsPoster_.super.logAppstoreOpenEventForOffer(offer, data);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
