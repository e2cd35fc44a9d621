package com.calvodex.it360.util;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The connection of one product's database: a product whose database can't be reached gets no
 * connection, not that of another product.
 */
class IT360DBToolUtilTest {

    @Test
    void failedProductConnectionIsNotTheConsoleOne(@TempDir Path dir) throws Exception {
        Path console = Files.writeString(dir.resolve("console.conf"), "url jdbc:h2:mem:it360console\nusername sa\n");
        Path servicedesk = Files.writeString(dir.resolve("servicedesk.conf"), "url jdbc:unknown:servicedesk\nusername sa\n");
        IT360DBToolUtil util = IT360DBToolUtil.getInstance();
        Connection con = util.getConnection(console.toString(), "console");
        assertNotNull(con);
        assertNull(util.getConnection(servicedesk.toString(), "servicedesk"));
    }
}
