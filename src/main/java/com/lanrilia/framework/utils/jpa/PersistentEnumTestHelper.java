/*
 * Checks that every enum-typed field of the entity classes is mapped through the persistent-id
 * scheme rather than through @Enumerated. It first maps each converter named in a @Converts
 * annotation that extends AbstractPersistentEnumUserType to the enum its type argument resolves
 * to. It then walks the non-transient enum fields of each @Entity class, sorted by simple name,
 * and computes eight flags per field. Each field's flags go into a PersistentEnumTestResult. A
 * failing result turns a shared AtomicBoolean false and logs a colored report, and the scan goes
 * on, so every bad field is reported in one run.
 */
package com.lanrilia.framework.utils.jpa;

import com.lanrilia.framework.utils.tools.ReflectionUtil;

import jakarta.persistence.Convert;
import jakarta.persistence.Converts;
import jakarta.persistence.Entity;
import jakarta.persistence.Enumerated;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ansi.AnsiColor;
import org.springframework.boot.ansi.AnsiElement;
import org.springframework.boot.ansi.AnsiOutput;
import org.springframework.core.GenericTypeResolver;

/**
 * Keeps no state besides its logger, and each call of areAllPersistentEnumsValid queries
 * ReflectionUtil again and builds fresh results.
 */
public class PersistentEnumTestHelper {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(PersistentEnumTestHelper.class);
    
    /**
     * Test that all enums used in {@link Entity} fields are configured as {@link PersistentEnum} with a unique and
     * positive id. Also test that an {@link AbstractPersistentEnumUserType} has been defined for those enums.
     * 
     * @return true if all persistent enums are good, false otherwise.
     */
    public boolean areAllPersistentEnumsValid() {
        
        // Converters declared through @Converts that extend AbstractPersistentEnumUserType, each
        // mapped to the enum its type argument names
        Map<Class<?>, Class<?>> typeDefs = ReflectionUtil.findAnnotatedClasses(Converts.class, true).stream()
                .flatMap(c -> Arrays.stream(((Converts) c.getAnnotation(Converts.class)).value()))
                .filter(def -> AbstractPersistentEnumUserType.class.isAssignableFrom(def.converter()))
                .collect(Collectors.toMap(Convert::converter,
                        c -> GenericTypeResolver.resolveTypeArgument(c.converter(), AbstractPersistentEnumUserType.class),
                        (first, same) -> first));
        
        // The forEach lambda cannot reassign a local, so the overall outcome lives in this holder.
        // It starts true, so a scan that finds no enum field reports success.
        AtomicBoolean testSuccess = new AtomicBoolean(true);
        
        // For each entity
        ReflectionUtil.findAnnotatedClasses(Entity.class, true).stream().sorted(Comparator.comparing(Class::getSimpleName)).flatMap(c -> ReflectionUtil.getAllDeclaredFields(c).stream().map(f -> new FieldInClass(f, c)))
                // For each non transient enum field
                .filter(fc -> !Modifier.isTransient(fc.getField().getModifiers()) && Enum.class.isAssignableFrom(fc.getField().getType()))
                .forEach(fc -> {
                    
                    // Reset all subtest results
                    Field field = fc.getField();
                    Class<?> enumClass = field.getType();
                    Class<?> enumUserTypeClass = null;
                    // True when the field has no @Enumerated annotation, which is one of the
                    // required conditions, so a field annotated @Enumerated fails here.
                    boolean fieldAnnotations = field.getAnnotation(Enumerated.class) == null;
                    // Only enums implementing PersistentEnum get their ids checked. For any other
                    // enum the two id flags stay false, so the field fails on three counts at
                    // once.
                    boolean persistentEnum = PersistentEnum.class.isAssignableFrom(enumClass);
                    boolean persistentEnumPositiveValues = false;
                    boolean persistentEnumDistinctValues = false;
                    boolean userTypeExists = false;
                    boolean userTypeWithGoodTypeName = false;
                    boolean typeDef = false;
                    boolean typeDefWithGoodType = false;
                    
                    if (persistentEnum) {
                        // if the enum is tested as a persistent enum, test it has positive and unique ids
                        List<PersistentEnum> enumValues = Stream.of(enumClass.getEnumConstants()).map(v -> (PersistentEnum) v).toList();
                        // Counts constants whose id is > 0; an id of zero or below makes this count
                        // fall short of the number of constants.
                        persistentEnumPositiveValues = enumValues.size() == enumValues.stream().filter(e -> e.getPersistentId() > 0).distinct().count();
                        // Compares the number of constants with the number of distinct ids:
                        // constants with ids 1, 2, 2 give three constants but two distinct ids, so
                        // the flag is false.
                        persistentEnumDistinctValues = enumValues.size() == enumValues.stream().mapToInt(PersistentEnum::getPersistentId).distinct().count();
                    }
                    
                    // Any exception, such as ClassNotFoundException when no such nested class
                    // exists, leaves the remaining flags false, so the field is reported instead
                    // of the scan aborting. userTypeExists is set before the type argument is
                    // resolved, so it stays true if only that later step fails.
                    try {
                        // For an enum a.b.Color the looked-up name is a.b.Color$ColorUserType, so
                        // the user type must be a class nested inside the enum itself.
                        enumUserTypeClass = Class.forName(getPersistentEnumUserTypeClassName(enumClass));
                        userTypeExists = true;
                        // Passes only when the user type's resolved argument for
                        // AbstractPersistentEnumUserType is this very enum class. A user type
                        // bound to another enum, or one with an unresolvable argument, gives
                        // false.
                        userTypeWithGoodTypeName = enumClass == GenericTypeResolver.resolveTypeArgument(enumUserTypeClass, AbstractPersistentEnumUserType.class);
                    } catch (Exception e) {
                        // nothing
                    }
                    
                    
                    // Without a loaded user type there is nothing to look up, so both type-def
                    // flags stay false.
                    if (enumUserTypeClass != null) {
                        // typeDefs is keyed by converter class, so this finds an entry only if
                        // some @Converts annotation names exactly this user type.
                        Class<?> defaultForTypeClass = typeDefs.get(enumUserTypeClass);
                        
                        if(defaultForTypeClass != null) {
                            typeDef = true;
                            // The map value is the enum resolved from the converter's type
                            // argument when typeDefs was built, so this checks that the registered
                            // converter targets the field's enum.
                            typeDefWithGoodType = defaultForTypeClass == enumClass;
                        }
                    }
                    
                    PersistentEnumTestResult testResult = new PersistentEnumTestResult(
                            field,
                            fieldAnnotations,
                            persistentEnum,
                            persistentEnumPositiveValues,
                            persistentEnumDistinctValues,
                            userTypeExists,
                            userTypeWithGoodTypeName,
                            typeDef,
                            typeDefWithGoodType);
                    
                    // A single false flag fails the field, as isSuccess shows.
                    if (!testResult.isSuccess()) {
                        testSuccess.set(false);
                        
                        // Tells AnsiOutput a console is available, so the report below carries
                        // color codes even where none is detected. The setting is static and stays
                        // in effect after this method returns.
                        AnsiOutput.setConsoleAvailable(true);
                        
                        // If the test is a failure, log the reason
                        LOGGER.error(
                                "The enum {} is persisted in the entity {} on field {} but is not configured properly as a PersistentEnum. All of the following statements MUST be true : \n"
                                        + "- the field's @Enumerated annotation is absent : {}\n" //
                                        + "- the enum implements PersistentEnum : {}\n" //
                                        + "- the persistent enum ids are positive : {}\n" //
                                        + "- the persistent enum ids are distinct : {}\n" //
                                        + "- the enum has a user type named {} that extends AbstractPersistentEnumUserType: {}\n" //
                                        + "- the user type has the enum class <{}> as its type argument: {}\n" //
                                        + "- the hibernate type def for this persistent enum exists : {}\n" //
                                        + "- the hibernate type def defaultForType parameter is the enum class {} : {}\n",
                                colorize(enumClass.getName(), AnsiColor.BRIGHT_BLUE),
                                colorize(fc.getConcreteClass().getName(), AnsiColor.BRIGHT_BLUE),
                                colorize(field.getName(), AnsiColor.BRIGHT_BLUE),
                                colorize(fieldAnnotations),
                                colorize(persistentEnum),
                                colorize(persistentEnumPositiveValues),
                                colorize(persistentEnumDistinctValues),
                                colorize(getPersistentEnumUserTypeClassName(enumClass), AnsiColor.BRIGHT_BLUE),
                                colorize(userTypeExists),
                                colorize(enumClass.getSimpleName(), AnsiColor.BRIGHT_BLUE),
                                colorize(userTypeWithGoodTypeName),
                                colorize(typeDef),
                                colorize(enumClass.getSimpleName(), AnsiColor.BRIGHT_BLUE),
                                colorize(typeDefWithGoodType));
                    }
                });
        
        // True only if every checked field passed, or if no field was checked at all.
        return testSuccess.get();
    }
    
    /**
     * Builds the binary name of a nested class, which Class.forName expects: the enum's full name,
     * a $, then the simple name plus UserType.
     */
    private String getPersistentEnumUserTypeClassName(Class<?> enumClass) {
        return String.format("%s$%s", enumClass.getName(), enumClass.getSimpleName() + "UserType");
    }
    
    /**
     * Renders a flag as green true or red false, so failing checks stand out in the report.
     */
    private String colorize(boolean value) {
        AnsiColor color = value ? AnsiColor.GREEN : AnsiColor.RED;

        return colorize(String.valueOf(value), color);
    }

    /**
     * Brackets the text between a color code and a reset code, so the color does not spill into
     * the rest of the log line.
     */
    private String colorize(String string, AnsiColor color) {
        return AnsiOutput.encode(color) + string + AnsiOutput.encode(resetColor());
    }

    /**
     * AnsiOutput.encode writes an element's toString inside the escape sequence, and code 0 is the
     * standard ANSI reset of all attributes.
     */
    private AnsiElement resetColor() {
        return new AnsiElement() {

            @Override
            public String toString() {
                return "0";
            }
        };
    }
    
    /**
     * Pairs a field with the entity class whose scan produced it. That class, not the field's
     * declaring class, is the entity named in the error log.
     */
    public static class FieldInClass {
        
        private final Field field;
        private final Class<?> concreteClass;
        
        public FieldInClass(Field field, Class<?> concreteClass) {
            this.field = field;
            this.concreteClass = concreteClass;
        }

        public Field getField() {
            return field;
        }

        public Class<?> getConcreteClass() {
            return concreteClass;
        }
    }
    
    /**
     * Immutable snapshot of one field's eight checks, built once per field by
     * areAllPersistentEnumsValid.
     */
    public static class PersistentEnumTestResult {
        
        private final Field field;

        private final boolean fieldAnnotations;
        private final boolean persistentEnum;
        private final boolean persistentEnumPositiveValues;
        private final boolean persistentEnumDistinctValues;
        private final boolean userTypeExists;
        private final boolean userTypeWithGoodTypeName;
        private final boolean typeDef;
        private final boolean typeDefWithGoodType;
        
        PersistentEnumTestResult(
                Field field,
                boolean fieldAnnotations,
                boolean persistentEnum,
                boolean persistentEnumPositiveValues,
                boolean persistentEnumDistinctValues,
                boolean userTypeExists,
                boolean userTypeWithGoodTypeName,
                boolean typeDef,
                boolean typeDefWithGoodType) {
            this.field = field;
            this.fieldAnnotations = fieldAnnotations;
            this.persistentEnum = persistentEnum;
            this.persistentEnumPositiveValues = persistentEnumPositiveValues;
            this.persistentEnumDistinctValues = persistentEnumDistinctValues;
            this.userTypeExists = userTypeExists;
            this.userTypeWithGoodTypeName = userTypeWithGoodTypeName;
            this.typeDef = typeDef;
            this.typeDefWithGoodType = typeDefWithGoodType;
        }

        /**
         * Every check must hold; a single false flag fails the field.
         */
        public boolean isSuccess() {
            return field != null &&
                    fieldAnnotations &&
                    persistentEnum &&
                    persistentEnumPositiveValues &&
                    persistentEnumDistinctValues &&
                    userTypeExists &&
                    userTypeWithGoodTypeName &&
                    typeDef &&
                    typeDefWithGoodType;
        }
    }
}
