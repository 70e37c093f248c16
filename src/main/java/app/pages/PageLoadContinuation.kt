/*
 * Pairs a page request with its services so calling it loads that page.
 */
package app.pages

import app.gallery.PageRequest

internal class PageLoadContinuation(
    private val services: PageServices,
    private val request: PageRequest,
) {
    /**
     * Every call asks the loader again; nothing is cached here.
     */
    suspend operator fun invoke() = services.pageLoader.loadPage(request)
}
