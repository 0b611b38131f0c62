package com.raldenor.domain.server.usecase

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.data.di.DataModule
import com.raldenor.data.repository.node.NodeConfigRepositoryImpl
import com.raldenor.domain.server.model.NodeConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The one domain use case the node jobs call (D2, D3, D12): with the app's Room and prefs stores. */
@RunWith(AndroidJUnit4::class)
@Config(application = android.app.Application::class)
class GenerateServerCredentialsUseCaseTest {
    @Test
    fun generatesFreshIdAndKeyKeepingAStoredPortAndCountsOnlyIdWithKey() = runBlocking {
        val context: Context = ApplicationProvider.getApplicationContext()
        val db = DataModule.provideDatabase(context)
        val nodes = NodeConfigRepositoryImpl(DataModule.provideNodeConfigDao(db))
        val security = SecurityPreferences(context)
        val useCase = GenerateServerCredentialsUseCase(security, nodes)

        // Nothing stored: the new id goes in with the ServerConfig port.
        val first = useCase().getOrThrow()
        assertTrue(first.nodeId, first.nodeId.matches(Regex("pn-[0-9a-f-]{36}")))
        assertTrue(first.apiKey, first.apiKey.matches(Regex("[A-Za-z0-9_-]{43}")))
        assertEquals(NodeConfig(first.nodeId, 8443), nodes.getConfig())
        assertEquals(first.apiKey, security.getNodeApiKey())
        assertTrue(useCase.hasCredentials())

        // A stored port stays; id and key are replaced.
        nodes.saveServerPort(9000)
        val second = useCase().getOrThrow()
        assertNotEquals(first.nodeId, second.nodeId)
        assertNotEquals(first.apiKey, second.apiKey)
        assertEquals(NodeConfig(second.nodeId, 9000), nodes.getConfig())
        assertEquals(second.apiKey, security.getNodeApiKey())

        // A key without a node id, or a node id without a key, is no credentials.
        nodes.clearConfig()
        assertFalse(useCase.hasCredentials())
        nodes.saveNodeId(second.nodeId)
        security.clearNodeApiKey()
        assertFalse(useCase.hasCredentials())

        // A store failure comes back as a failed Result.
        db.close()
        assertTrue(useCase().isFailure)
    }
}
