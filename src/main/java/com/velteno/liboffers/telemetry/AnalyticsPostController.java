package com.velteno.liboffers.telemetry;

import android.content.Context;

import com.velteno.liboffers.http.ConversionController;
import com.velteno.liboffers.http.ConversionControllerImpl;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.session.OfferConfigUpdateObserver;
import com.velteno.liboffers.user.UuidManager;
import com.velteno.liboffers.utils.VeltenoDependencyException;
import com.velteno.liboffers.utils.OffersLog;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Class that handles the selecting and routing of analytics events based on the offer config.
 *
 * Currently all supported telemetry streams are created as a list in the @afterInject method.
 * The @offerConfigUpdated method is called whenever the config updates and is responsible for
 * establishing which telemetry streams should receive events.
 */
@EBean
public class AnalyticsPostController implements OfferConfigUpdateObserver {

    @RootContext
    Context rootContext;


    @Bean(GoogleAnalyticsPoster.class)
    AnalyticsPoster googleAnalyticsPoster;


    @Bean(ConversionAnalyticsPoster.class)
    AnalyticsPoster conversionAnalyticsPoster;

    @Bean(ConversionControllerImpl.class)
    ConversionController conversionController;


    @Bean
    UuidManager uuidManager;

    @Bean
    AnalyticsPosterProxy posterProxy;

    List<AnalyticsPoster> allTelemetryStreams;

    OfferConfig currentOfferConfig;


    /**
     * Builds the full set of streams that may ever run, with Google Analytics first. Config
     * updates pick from this list, so a new poster must be added here or it can never be
     * activated. The proxy starts with no implementations, so events sent before the first config
     * update reach no poster.
     */
    @AfterInject
    void afterInject() {

        // set up the default streams (those that may be active at runtime)
        this.allTelemetryStreams = new ArrayList<AnalyticsPoster>(2);
        this.allTelemetryStreams.add(googleAnalyticsPoster);
        this.allTelemetryStreams.add(conversionAnalyticsPoster);

        // init the proxy with 0 implementations
        this.posterProxy.setPosterImplementations(new ArrayList<AnalyticsPoster>(0));
    }

    /**
     * Runs at injection so a missing Google Analytics library fails as soon as the controller is
     * built, not at the first config update. The returned instance is discarded.
     */
    @AfterInject
    void checkGoogleAnalyticsAvailability() {
        createGoogleAnalyticsInstance();
    }

    /**
     * Loads GoogleAnalytics by name and calls getInstance(Context) through reflection. Each lookup
     * or call failure is rethrown as VeltenoDependencyException with the cause attached.
     */
    private GoogleAnalytics createGoogleAnalyticsInstance() {
        // Check to see if the GoogleAnalytics class is available. This is not included in the base libOffers jar
        // and therefore may not be available. To prevent issues, we load this explicitly here.

        Class<?> cla;
        try {
            cla = Class.forName("com.google.android.gms.analytics.GoogleAnalytics");
            Method method = cla.getMethod("getInstance", Context.class);
            GoogleAnalytics goa = (GoogleAnalytics) method.invoke(null, rootContext);
            return goa;
        } catch (ClassNotFoundException e) {
            throw new VeltenoDependencyException("Failed to setup GoogleAnalytics class. Please ensure GoogleAnalytics from the Google Player Services library is being included in the build", e);
        } catch (NoSuchMethodException e) {
            throw new VeltenoDependencyException("Failed to setup GoogleAnalytics class. Please ensure GoogleAnalytics from the Google Player Services library is being included in the build", e);
        } catch (IllegalAccessException e) {
            throw new VeltenoDependencyException("Failed to setup GoogleAnalytics class. Please ensure GoogleAnalytics from the Google Player Services library is being included in the build", e);
        } catch (InvocationTargetException e) {
            throw new VeltenoDependencyException("Failed to setup GoogleAnalytics class. Please ensure GoogleAnalytics from the Google Player Services library is being included in the build", e);
        }

    }


    /**
     * Both getters return the same proxy, so callers keep one reference and still follow later
     * changes to the stream set.
     */
    public AnalyticsPoster getAnalyticsPoster() {
        return posterProxy;
    }

    public OfferGuiTelemetryHandler getOfferGuiTelemetryHandler() { return posterProxy; }


    /**
     * offerConfig must not be null. The first call always rebuilds because currentOfferConfig
     * starts null.
     */
    @Override
    public void offerConfigUpdated(OfferConfig offerConfig) {

        // if the offer config hasn't changed in essence, then don't bother going through the motions!
        if (currentOfferConfig != null && currentOfferConfig.getTelemetryStreams().equals(offerConfig.getTelemetryStreams())) {
            // The newest config is stored even when its stream list is unchanged.
            this.currentOfferConfig = offerConfig;
            return;
        }

        // Must be assigned before initialiseTelemetryStreams, because GoogleAnalyticsPoster.init
        // reads currentOfferConfig, not the parameter.
        this.currentOfferConfig = offerConfig;

        List<AnalyticsPoster> telemetryStreams = initialiseTelemetryStreams(offerConfig);
        this.posterProxy.setPosterImplementations(telemetryStreams);

        // Sent only after the new set is installed, so it reaches the new streams. It is not sent
        // when the stream list is unchanged.
        this.posterProxy.logAdvertisingIdAvailabilityEvent();
    }


    /**
     * Re-initialises every activated stream on each rebuild. If an init throws, currentOfferConfig
     * already holds the new config while the proxy keeps its previous streams.
     */
    private List<AnalyticsPoster> initialiseTelemetryStreams(OfferConfig offerConfiguration) {

        List<AnalyticsPoster> supportedTelemetryStreams = new ArrayList<AnalyticsPoster>(allTelemetryStreams.size());
        OffersLog.d("Offers", "AnalyticsPostController - new telemetry streams from OfferConfig [" + offerConfiguration.getTelemetryStreams() + "]");

        for (AnalyticsPoster aStream : allTelemetryStreams) {

            if (aStream.isActivatedByOfferConfig(offerConfiguration)) {
                supportedTelemetryStreams.add(aStream);

                // The conversion poster is given the proxy, so the conversions it reports go to
                // every active stream.
                if (aStream instanceof ConversionAnalyticsPoster) {
                    ((ConversionAnalyticsPoster) aStream).init(conversionController, posterProxy);
                } else if (aStream instanceof GoogleAnalyticsPoster) {
                    // create the poster by initialising the google analytics instance (this will throw runtime exceptions)
                    GoogleAnalytics ga = createGoogleAnalyticsInstance();

                    try {
                        ((GoogleAnalyticsPoster) aStream).init(currentOfferConfig, rootContext, ga);
                    } catch (Throwable t) {
                        throw new IllegalStateException("Failed to initialise GoogleAnalyticsPoster", t);
                    }
                }
            }
        }


        return supportedTelemetryStreams;
    }
}
