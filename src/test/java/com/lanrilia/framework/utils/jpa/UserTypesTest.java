/*
 * Runs the library's Hibernate user types against the test PostgreSQL database, using one session
 * factory built for the whole class. One test writes a fully set entity, an empty one and an
 * all-null one, reads them back and updates two fields. Another stores an unknown enum id through
 * native SQL and expects the read to fail. The rest check that the enum user type refuses enums
 * with a zero or repeated id or with no type argument, and that the validation helper reports only
 * the misconfigured fields.
 */
package com.lanrilia.framework.utils.jpa;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.time.LocalTime;
import java.util.EnumSet;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import com.lanrilia.framework.utils.TestDatabase;
import com.phoenixsoftware.jpa.UserTypeEntity;
import com.phoenixsoftware.jpa.UserTypeEntity.Flag;
import com.phoenixsoftware.jpa.UserTypeEntity.Level;

@ExtendWith(OutputCaptureExtension.class)
class UserTypesTest {

    /**
     * Its only constant has id 0, which the enum user type's constructor is expected to refuse.
     */
    enum ZeroId implements PersistentEnum {
        A;

        @Override
        public short getPersistentId() {
            return 0;
        }
    }

    /**
     * Both constants share id 1, so a stored id could not map back to a single constant.
     */
    enum Duplicated implements PersistentEnum {
        A, B;

        @Override
        public short getPersistentId() {
            return 1;
        }
    }

    static class ZeroIdType extends AbstractPersistentEnumUserType<ZeroId> {
    }

    static class DuplicatedType extends AbstractPersistentEnumUserType<Duplicated> {
    }

    /**
     * It extends the base with no type argument at all, and its construction must fail as well.
     */
    @SuppressWarnings("rawtypes")
    static class RawType extends AbstractPersistentEnumUserType {
    }

    private static SessionFactory sessionFactory;

    @BeforeAll
    static void start() {
        // create-drop builds the schema when the factory starts and drops it when stop closes the
        // factory, so each run begins with an empty table. The tests use distinct ids, so they
        // don't collide within a run.
        sessionFactory = new Configuration().addAnnotatedClass(UserTypeEntity.class)
                .setProperty(AvailableSettings.URL, TestDatabase.URL)
                .setProperty(AvailableSettings.USER, TestDatabase.USER)
                .setProperty(AvailableSettings.PASS, TestDatabase.PASSWORD)
                .setProperty(AvailableSettings.HBM2DDL_AUTO, "create-drop")
                .buildSessionFactory();
    }

    @AfterAll
    static void stop() {
        sessionFactory.close();
    }

    @Test
    void persistsAndReadsBackAllUserTypes() {
        UserTypeEntity full = new UserTypeEntity();
        full.id = 1L;
        full.level = Level.HIGH;
        full.flags = EnumSet.of(Flag.A, Flag.C);
        full.longs = new Long[] {1L, -2L};
        full.booleans = new Boolean[] {true, false};
        full.decimals = new BigDecimal[] {new BigDecimal("1.5"), BigDecimal.TEN};
        full.times = new LocalTime[] {LocalTime.of(10, 15, 30, 123_456_000), LocalTime.NOON};
        // The empty set on one row and the untouched fields on the last row check that an empty
        // set and a null value stay distinct after a round trip.
        UserTypeEntity empty = new UserTypeEntity();
        empty.id = 2L;
        empty.flags = EnumSet.noneOf(Flag.class);
        UserTypeEntity nulls = new UserTypeEntity();
        nulls.id = 3L;
        sessionFactory.inTransaction(session -> {
            session.persist(full);
            session.persist(empty);
            session.persist(nulls);
        });

        sessionFactory.inTransaction(session -> {
            UserTypeEntity read = session.get(UserTypeEntity.class, 1L);
            assertEquals(Level.HIGH, read.level);
            assertEquals(full.flags, read.flags);
            assertArrayEquals(full.longs, read.longs);
            assertArrayEquals(full.booleans, read.booleans);
            assertArrayEquals(full.decimals, read.decimals);
            assertArrayEquals(full.times, read.times);
            // The flags column holds a single number, 5 for the set of A and C, not a list.
            // Reading it through native SQL bypasses the user type's read path.
            assertEquals(5L, session.createNativeQuery("select flags from UserTypeEntity where id = :id", Long.class)
                    .setParameter("id", 1L).getSingleResult());
            assertEquals(EnumSet.noneOf(Flag.class), session.get(UserTypeEntity.class, 2L).flags);
            UserTypeEntity readNulls = session.get(UserTypeEntity.class, 3L);
            assertNull(readNulls.flags);
            assertNull(readNulls.times);

            // These fields belong to a managed entity, so changing them inside the transaction
            // makes Hibernate's dirty checking write them on commit. The next transaction checks
            // the new values and checks that the untouched times survived.
            read.flags = EnumSet.of(Flag.B);
            read.decimals = new BigDecimal[] {new BigDecimal("2.25")};
        });

        sessionFactory.inTransaction(session -> {
            UserTypeEntity updated = session.get(UserTypeEntity.class, 1L);
            assertEquals(EnumSet.of(Flag.B), updated.flags);
            assertArrayEquals(new BigDecimal[] {new BigDecimal("2.25")}, updated.decimals);
            assertArrayEquals(full.times, updated.times);
        });
    }

    @Test
    void unknownStoredIdFailsOnRead() {
        // The native insert bypasses the user type, so 99 lands in the level column unchecked.
        sessionFactory.inTransaction(session -> session
                .createNativeMutationQuery("insert into UserTypeEntity (id, level) values (:id, :level)")
                .setParameter("id", 4L).setParameter("level", (short) 99).executeUpdate());

        // Hibernate may wrap the failure, so the message is looked for anywhere in the stack
        // trace, not only in the top exception.
        assertThatThrownBy(() -> sessionFactory.inSession(session -> session.get(UserTypeEntity.class, 4L)))
                .hasStackTraceContaining("Unknown id 99");
    }

    @Test
    void enumUserTypeRefusesBadEnums() {
        // Each bad enum is refused when its type is constructed, before any mapping is used.
        assertThrows(IllegalArgumentException.class, ZeroIdType::new);
        assertThrows(IllegalArgumentException.class, DuplicatedType::new);
        assertThrows(IllegalArgumentException.class, RawType::new);
    }

    @Test
    void helperReportsOnlyMisconfiguredFields(CapturedOutput output) {
        // The scanned package holds UserTypeEntity, set up right, and MisconfiguredEntity.
        assertFalse(new PersistentEnumTestHelper().areAllPersistentEnumsValid());

        // Each named field appears in the captured standard output. The count of the shared phrase
        // shows that no other field was reported, including any field of UserTypeEntity.
        assertThat(output.getOut()).contains("withEnumerated", "withoutUserType", "withZeroId");
        assertEquals(3, StringUtils.countMatches(output.getOut(), "is persisted in the entity"));
    }
}
