package com.oblalor.speedgcn.view.socialfeed;

/**
 * Which feed list an AllFeedTimelineAdapter is showing. The adapter uses it to decide whether
 * comment lists allow deleting (the two home feeds) and whether tapping the avatar opens anything
 * (not on the owner's own page feed).
 */
public enum FeedStatus {
    /** The home tab's feed, SocialFeedFragment. */
    HomePageFeed,
    /** One user's own posts, HomeNewFeedActivity. */
    HomeSocialFeed,
    /** A page's timeline seen by a visitor or member. */
    PageFeed,
    /** A page's timeline seen by its owner. */
    OwnerPageFeed
}
