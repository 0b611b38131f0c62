/*
 * Sorts campaign notes newest first by comparing createdAt with the arguments swapped, so null
 * timestamps sort last.
 */
package com.raldenor.feature.admin

private class CampaignNoteNewestFirst<T> : Comparator<AdminCampaignNoteUi> {
    override fun compare(
        a: AdminCampaignNoteUi,
        b: AdminCampaignNoteUi
    ): Int =
        compareValues(b.createdAt, a.createdAt)
}
