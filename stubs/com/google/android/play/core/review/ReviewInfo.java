/* Stand-in for the Play Store's in-app review token (see ReviewManager). */
package com.google.android.play.core.review;

public class ReviewInfo {
}
