/*
 * Checks which client settings ConfigHelper takes from the client properties file and which from
 * System properties.
 */
package com.pelrirex.rule.client.config;

import com.pelrirex.rule.client.RuleServerTestBase;
import org.junit.jupiter.api.Test;

import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ConfigHelperTest extends RuleServerTestBase {

    @Test
    void readsClientPropertiesWhereASystemPropertyDoesNotWin() {
        // Connect timeout 7 and the imported java.lang.Math class come from the file.
        assertEquals(7, ConfigHelper.getClientConnectTimeout());
        assertEquals(Collections.singletonList("java.lang.Math"), ConfigHelper.getImportFunctionConfig());
        // The address set by the test base wins over the file.
        assertEquals(System.getProperty("rule.client.server.address"), ConfigHelper.getRuleServer());
        // readTimeout is 9 in the file, but ConfigHelper reads it from System properties only
        assertEquals(30, ConfigHelper.getClientReadTimeout());
    }
}
