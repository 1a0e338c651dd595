/*
 * Fetches remote data through the Retrofit API and reads the current token from the selected
 * QTracker instance on each call. Badge information is passed through as a list. Miscellaneous
 * data arrives as key and raw string pairs, which Jackson parses and folds into one
 * MiscellaneousResponse. createMock supplies a fixed list of such raw entries that needs no
 * server.
 */
package com.ralvatra.androidapp.local.network;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvatra.androidapp.local.network.model.BadgeInformation;
import com.ralvatra.androidapp.local.network.model.MiscellaneousRawResponse;
import com.ralvatra.androidapp.local.network.model.MiscellaneousResponse;
import com.ralvatra.sdk.qtracker.ui.local.QTrackerCache;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class RemoteRepository {

    /**
     * Retrofit-generated interface supplied by the caller; every request goes through it.
     */
    private API mAPI;

    /**
     * One mapper, reused for every parse in getMiscellaneousResponse.
     */
    private ObjectMapper mObjectMapper;

    public RemoteRepository(API api) {
        mAPI = api;
        mObjectMapper = new ObjectMapper();
    }

    public Observable<List<BadgeInformation>> getBadgeInformation() {
        // Builds the first request with the token current at this moment.
        final Observable<List<BadgeInformation>> badgeInformationList = mAPI.getBadgeInformation(QTrackerCache.selectedInstance.obtainToken().token());
        try {
            // Blocks the calling thread until the first response arrives; the list is discarded,
            // and any failure is only printed, so the method still returns.
            badgeInformationList.blockingFirst();
        } catch (Exception e) {
            System.out.println("Error getting badge info list");
        }
        // Returns a new Observable that sends the request again, with a freshly read token, when
        // it is subscribed.
        return mAPI.getBadgeInformation(QTrackerCache.selectedInstance.obtainToken().token());
    }

    /**
     * flatMapIterable emits the entries one by one, reduce folds each into a single result, and
     * toObservable wraps that result back into an Observable. The seed is created once per call of
     * this method, so two subscriptions to the same returned Observable fold into the same object.
     */
    public Observable<MiscellaneousResponse> getMiscellaneousResponse() {
        Timber.d("<DEBUG> getMiscellaneousResponse()");
        // The token is read when this method runs, not when the Observable is subscribed.
        return mAPI.getMiscellaneousInfo(QTrackerCache.selectedInstance.obtainToken().token())
                .flatMapIterable(list -> {
                    Timber.d("<DEBUG> flat map iterable size %d", list.size());
                    return list;
                })
                .reduce(new MiscellaneousResponse(), (result, next) -> {
                    Timber.d("<DEBUG> key=%s", next.key);
                    Timber.d("<DEBUG> value=%s", next.value);
                    String value = next.value;
                    // Keys not listed leave the result unchanged; a null key would throw from the
                    // string switch.
                    switch (next.key) {
                        // _zone and _gift hold JSON arrays, read through a TypeReference so the
                        // element type survives erasure; _certificate, _event and _help hold
                        // single JSON objects.
                        case "_zone":
                            result.zones = mObjectMapper.reader()
                                    .forType(new TypeReference<List<MiscellaneousResponse.Zone>>(){})
                                    .readValue(value);
                            break;
                        case "_certificate":
                            // readValue throws on malformed JSON, which ends the stream with an
                            // error instead of skipping the entry.
                            result.certificate = mObjectMapper.readValue(value, MiscellaneousResponse.Certificate.class);
                            break;
                        case "_gift":
                            result.giftList = mObjectMapper.reader()
                                    .forType(new TypeReference<List<MiscellaneousResponse.Gift>>(){})
                                    .readValue(value);
                            break;
                        case "_event":
                            result.event = mObjectMapper.readValue(value, MiscellaneousResponse.Event.class);
                            break;
                        case "_help":
                            result.help = mObjectMapper.readValue(value, MiscellaneousResponse.Help.class);
                            break;
                        // _android_version and _about_url are copied as raw strings, with no
                        // parsing.
                        case "_android_version":
                            result.androidVersion = next.value;
                            break;
                        case "_about_url":
                            result.about = next.value;
                            break;
                    }
                    // Returns the same object every time, so a repeated key overwrites the value
                    // stored by an earlier entry.
                    return result;
                })
                .toObservable();
    }

    /**
     * Returns a fixed list of five raw entries, under the _certificate, _gift, _help, _event and
     * _about_url keys, with the same type as getMiscellaneousInfo's result; it has no _zone or
     * _android_version entry, so folding it leaves those fields unset.
     */
    public Observable<List<MiscellaneousRawResponse>> createMock() {
        Timber.d("<DEBUG> create log!!");
        List<MiscellaneousRawResponse> list = new ArrayList<>();

        MiscellaneousRawResponse mock0 = new MiscellaneousRawResponse();
        mock0.key = "_certificate";
        // A single JSON object, matching the _certificate case that reads one Certificate.
        mock0.value = "{" +
                "\"cert_image_id\":\"5b84fdabbb003f8382b5066b\"," +
                "\"image_size_x\":1080," +
                "\"image_size_y\":1920," +
                "\"enable\":true," +
                "\"min_badge_for_cert_generation\":12," +
                "\"username_bold\":true," +
                "\"username_color\":\"#FF0000\"," +
                "\"username_size\":20," +
                "\"username_x\":100," +
                "\"username_y\":500" +
                "}";
        list.add(mock0);

        MiscellaneousRawResponse mock1 = new MiscellaneousRawResponse();
        mock1.key = "_gift";
        // A JSON array of three gift objects, matching the list form that the _gift case reads.
        mock1.value = "" +
                "[" +
                "{" +
                "\"id\":\"1\"," +
                "\"name\":\"iPhoneX\"," +
                "\"nbOfBadges\":3," +
                "\"image_id\":\"5b84fdabbb003f8382b5066b\"," +
                "\"important_notice\":\"Pleaseshowthe...\"," +
                "\"redemption_instruction\":[\"AwardRedemptionCentre:</br>RM105-1AClassroom\",\"Youcan<b>ONLY</b>redeemeitheraGoldAwardoraDiamondAward...\",\"Please<pstyle='color:red'>showthispage</p>tostaff...\"]," +
                "\"enable\":true," +
                "\"passcode\":1234" +
                "}," +
                "{" +
                "\"id\":\"2\"," +
                "\"name\":\"NewiPad\"," +
                "\"nbOfBadges\":5," +
                "\"image_id\":\"5b84fdabbb003f8382b5066b\"," +
                "\"important_notice\":\"Pleaseshowthe...\"," +
                "\"redemption_instruction\":[\"AwardRedemptionCentre:</br>RM105-1AClassroom\",\"Youcan<b>ONLY</b>redeemeitheraGoldAwardoraDiamondAward...\",\"Please<pstyle='color:red'>showthispage</p>tostaff...\"]," +
                "\"enable\":true," +
                "\"passcode\":1234" +
                "}," +
                "{" +
                "\"id\":\"3\"," +
                "\"name\":\"MacbookAir\"," +
                "\"nbOfBadges\":10," +
                "\"image_id\":\"5b84fdabbb003f8382b5066b\"," +
                "\"important_notice\":\"Pleaseshowthe...\"," +
                "\"redemption_instruction\":[\"AwardRedemptionCentre:</br>RM105-1AClassroom\",\"Youcan<b>ONLY</b>redeemeitheraGoldAwardoraDiamondAward...\",\"Please<pstyle='color:red'>showthispage</p>tostaff...\"]," +
                "\"enable\":true," +
                "\"passcode\":1234" +
                "}" +
                "]";
        list.add(mock1);

        MiscellaneousRawResponse mock2 = new MiscellaneousRawResponse();
        mock2.key = "_help";
        // One help object holding a data array of three entries.
        mock2.value = "{" +
                "\"display\":true," +
                "\"title\":\"Titleforhelpsection\"," +
                "\"data\":[" +
                "{" +
                "\"id\":\"1\"," +
                "\"icon_id\":\"5b84fdabbb003f8382b5066b\"," +
                "\"text\":\"AwardRedemptionCentre:</br>RM105-1AClassroom\"" +
                "}," +
                "{" +
                "\"id\":\"2\"," +
                "\"icon_id\":\"5b84fdabbb003f8382b5066b\"," +
                "\"text\":\"You can <b>ONLY</b>redeemeitheraGoldAward...\"" +
                "}," +
                "{" +
                "\"id\":\"3\"," +
                "\"icon_id\":\"5b84fdabbb003f8382b5066b\"," +
                "\"text\":\"Please<p style='color:red'>show this page</p>to staff...\"" +
                "}" +
                "]" +
                "}";
        list.add(mock2);

        MiscellaneousRawResponse mock3 = new MiscellaneousRawResponse();
        mock3.key = "_event";
        // One event object whose badges array holds a single badge with a nested info object.
        mock3.value = "" +
                "{" +
                "\"id\":\"1\"," +
                "\"name\":\"eventA\"," +
                "\"event_from\":1234," +
                "\"event_to\":5678," +
                "\"banner_image_id\":\"5b84fdabbb003f8382b5066b\"," +
                "\"enable_collection\":true," +
                "\"badges\":[" +
                "{" +
                "\"id\":\"1\"," +
                "\"code\":\"Hall\"," +
                "\"image_id\":\"5b84fdabbb003f8382b5066b\"," +
                "\"color\":\"#FF0000\"," +
                "\"info\":{" +
                "\"_title\":\"Hall\"," +
                "\"_description\":\"Crest@Hall\"," +
                "\"_content_image_id\":\"5b84fdabbb003f8382b5066b\"," +
                "\"_location\":\"5b84fdabbb003f8382b5066b\"," +
                "\"_content_pdf_url\":\"http://www.teset.com/test.pdf\"," +
                "\"_beacon\":\"5b84fdabbb003f8382b5066b\"," +
                "\"_enable\":\"true\"," +
                "\"_order\":1," +
                "\"_major\":1," +
                "\"_minor\":10" +
                "}" +
                "}" +
                "]" +
                "}";
        list.add(mock3);

        MiscellaneousRawResponse mock4 = new MiscellaneousRawResponse();
        mock4.key = "_about_url";
        // A plain string, not JSON, matching the _about_url case that copies the value as it is.
        mock4.value = "http://www.test.com/";
        list.add(mock4);

        Timber.d("<DEBUG> create mock size=%d", list.size());
        // Emits the list once and completes, without any network call.
        return Observable.just(list);
    }

}
