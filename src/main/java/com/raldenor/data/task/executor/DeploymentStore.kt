package com.raldenor.data.task.executor

import android.content.Context
import android.content.SharedPreferences
import com.raldenor.core.common.util.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONArray
import org.json.JSONObject

/**
 * Persists RaldeNor JavaScript deployments to SharedPreferences.
 */
@Singleton
class DeploymentStore @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val TAG = "DeploymentStore"
        private const val PREFS_NAME = "raldenor_deployments"
        private const val KEY_DEPLOYMENTS = "active_deployments"
    }

    /**
     * Lazy, so the preferences file is opened on first save, load or clear rather than at
     * injection.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Save all running deployments to persistent storage.
     */
    fun save(deployments: Map<String, JsHttpServer.JsDeployment>) {
        try {
            val array = JSONArray()
            // Only RUNNING deployments are written, and the whole key is replaced, so anything not
            // running is dropped from storage.
            deployments.values
                .filter { it.status == JsHttpServer.DeploymentStatus.RUNNING }
                .forEach { dep ->
                    array.put(JSONObject().apply {
                        put("id", dep.id)
                        put("code", dep.code)
                        put("deployedAt", dep.deployedAt)
                    })
                }
            // apply() writes to disk asynchronously, so a failed disk write never reaches the
            // catch below.
            prefs.edit().putString(KEY_DEPLOYMENTS, array.toString()).apply()
            Logger.i("Saved ${array.length()} deployments to storage", TAG)
        } catch (e: Exception) {
            Logger.e("Failed to save deployments: ${e.message}", e, TAG)
        }
    }

    /**
     * Load saved deployments from persistent storage.
     * Returns emptyList if none saved.
     */
    fun load(): List<StoredDeployment> {
        return try {
            // When nothing has been saved, this returns an empty list without logging.
            val json = prefs.getString(KEY_DEPLOYMENTS, null) ?: return emptyList()
            val array = JSONArray(json)
            val result = mutableListOf<StoredDeployment>()
            for (i in 0 until array.length()) {
                // One malformed entry throws and makes the whole load return an empty list,
                // discarding the valid entries too.
                val obj = array.getJSONObject(i)
                result.add(
                    StoredDeployment(
                        id = obj.getString("id"),
                        code = obj.getString("code"),
                        deployedAt = obj.getLong("deployedAt")
                    )
                )
            }
            Logger.i("Loaded ${result.size} deployments from storage", TAG)
            result
        } catch (e: Exception) {
            Logger.e("Failed to load deployments: ${e.message}", e, TAG)
            emptyList()
        }
    }

    /**
     * Clear all saved deployments.
     */
    fun clear() {
        prefs.edit().remove(KEY_DEPLOYMENTS).apply()
        Logger.i("Cleared deployment storage", TAG)
    }

    /**
     * Lightweight deployment data for serialization.
     */
    data class StoredDeployment(
        val id: String,
        val code: String,
        val deployedAt: Long
    )
}
