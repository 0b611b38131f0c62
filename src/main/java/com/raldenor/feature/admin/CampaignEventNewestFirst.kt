/*
 * Sorts campaign events newest first by comparing createdAt with the arguments swapped, so null
 * timestamps sort last.
 */
package com.raldenor.feature.admin

private class CampaignEventNewestFirst<T> : Comparator<AdminCampaignEventUi> {
    override fun compare(
        a: AdminCampaignEventUi,
        b: AdminCampaignEventUi
    ): Int =
        compareValues(b.createdAt, a.createdAt)
}
