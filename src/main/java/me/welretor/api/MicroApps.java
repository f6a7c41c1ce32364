/*
 * Enumerates the named micro-app kinds, from topic and agenda through leads and qrcodescanner; the
 * constants carry no fields or behavior.
 */
package me.welretor.api;

public enum MicroApps {
    topic,
    agenda,
    favorites,
    profile,
    leaderboard,
    topicinfo,
    web,
    places,
    users,
    universalFeed,
    item,
    update,
    friends,
    badges,
    agendagroup,
    subjects,
    surveys,
    surveysv2,
    survey,
    settings,
    map,
    photofeed,
    about,
    activityfeed,
    error,
    leads,
    qrcodescanner,
}
