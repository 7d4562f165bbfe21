package com.alravik.android.news.impl.targeting

import android.content.Context
import com.alravik.android.content.Transformer
import com.alravik.android.exceptions.InvalidEntityException
import com.alravik.android.news.entities.targeting.TargetingConfigModule
import com.alravik.android.news.entities.targeting.TargetingConfiguration

/**
 * TargetingConfiguration class holding the targeting modules and inserting them into list items
 */
class TargetingConfigurationImpl(var context: Context) : TargetingConfiguration(),
    Transformer<Map<String, Any>?, TargetingConfigurationImpl> {

    var version: Double = 0.0
    var targetingConfigModules: MutableList<TargetingConfigModule> = mutableListOf()

    /**
     * this function adds targeting modules to a list item data set
     */
    override fun mapInlineModules(context: Context, request: TargetingConfiguration.IncludeInlinesRequest) : TargetingConfiguration.IncludeInlinesResponse {

        // Positions already taken in this pass. A module whose position is taken moves down to the
        // next free slot.
        val positionsLastInserted = hashSetOf<Int>()

        if (targetingConfigModules.size > 1) {
            // Modules are sorted by their computed position, so lower positions are placed first
            // and later collisions get pushed further down the list.
            targetingConfigModules.sortBy { it.getPosition(request.listItems, request.module) }
        }

        for (module: TargetingConfigModule in targetingConfigModules) {
            if (module.isDisplayed(context, request.module)) {
                var pos = module.getPosition(request.listItems, request.module)
                // verifying inline module exists
                if (pos != -1) {

                    //sync with positions last inserted
                    while (positionsLastInserted.contains(pos)) {
                        // Only runs while pos is already taken. For example, two modules at 3 end
                        // up at 3 and 4.
                        pos++
                    }

                    // The position is recorded only when toNewsListItem returns an item that is
                    // inserted.
                    val newsListItem = module.toNewsListItem() ?: continue

                    //if the list is less than the insert position, just append it to end of list
                    if (pos > request.listItems.size) {
                        // An index equal to the list size goes to the add(pos, it) branch, which
                        // is also a valid append.
                        pos = request.listItems.size
                        request.listItems.add(newsListItem)
                    } else {
                        request.listItems.add(pos, newsListItem)
                    }

                    positionsLastInserted.add(pos)
                    module.setFrontPosition(pos)
                }
            }
        }

        val response = TargetingConfiguration.IncludeInlinesResponse()
        // These come from a HashSet, so their order is not guaranteed to match insertion order.
        response.positions = positionsLastInserted.toList()
        // This is the same list object as in the request, now with the inserted modules.
        response.listItems = request.listItems
        return response
    }

    /**
     * A function to get a module based on its front page position
     * @param pos front page position of the module in a list
     */
    fun getModuleByFrontPosition(pos: Int): TargetingConfigModule? =
        targetingConfigModules.find { it.frontPos != -1 && it.frontPos == pos }

    override fun transform(input: Map<String, Any>?): TargetingConfigurationImpl {
        if (input != null) {
            try {
                // A version or modules value of the wrong type becomes an InvalidEntityException.
                version = input["version"] as Double
                //read the array of modules
                (input["modules"] as List<*>).forEach { module ->
                    try {
                        // Each module has its own try block, so a module that fails to parse is
                        // skipped and the others still load.
                        targetingConfigModules.add(
                            TargetingConfigModuleImpl(
                                context
                            ).transform(module as? Map<String, Any>)
                        )
                    } catch (ignore: Exception) {
                    }
                }

            } catch (ex: ClassCastException) {
                throw InvalidEntityException("Element is wrong type", ex)
            }
        }

        // Modules are appended to the existing list, so transforming twice duplicates them.
        return this
    }
}
