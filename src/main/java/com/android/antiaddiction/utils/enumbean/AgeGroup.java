/*
 * Lower-case age-group constants; name() yields the same lower-case text.
 */
package com.android.antiaddiction.utils.enumbean;

public enum AgeGroup {
    adult,
    nonage,
    unknown
}
