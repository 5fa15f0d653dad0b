// Stand-in for Realm (io.realm.RealmQuery): conditions on field names (dotted paths follow
// links) over a class's objects or over a collection, with Realm's grouping: or() splits the
// current group into alternatives, not() negates the next condition or group.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class RealmQuery<E> {

    private interface Condition {
        boolean test(Object row);
    }

    /** Alternatives (split by or()), each a list of conditions that must all hold. */
    private static final class Group implements Condition {
        final List<List<Condition>> alternatives = new ArrayList<>();
        final boolean negated;

        Group(boolean negated) {
            this.negated = negated;
            alternatives.add(new ArrayList<Condition>());
        }

        @Override
        public boolean test(Object row) {
            for (List<Condition> all : alternatives) {
                boolean holds = true;
                for (Condition condition : all) {
                    if (!condition.test(row)) {
                        holds = false;
                        break;
                    }
                }
                if (holds) {
                    return true;
                }
            }
            return false;
        }
    }

    final Store store;
    final Realm realm;
    private final Class<?> clazz;
    private final List<E> source;
    private final Group root;
    private final Deque<Group> groups = new ArrayDeque<>();
    private boolean negateNext;
    private String[] sortFields;
    private Sort[] sortOrders;
    private String distinctField;

    /** A query over the class's objects, or over the given collection when source is set. */
    RealmQuery(Store store, Realm realm, Class<?> clazz, List<E> source) {
        this.store = store;
        this.realm = realm;
        this.clazz = clazz;
        this.source = source;
        this.root = new Group(false);
        groups.push(root);
    }

    private RealmQuery(RealmQuery<E> query) {
        this.store = query.store;
        this.realm = query.realm;
        this.clazz = query.clazz;
        this.source = query.source;
        this.root = query.root;
        this.sortFields = query.sortFields;
        this.sortOrders = query.sortOrders;
        this.distinctField = query.distinctField;
    }

    private RealmQuery<E> add(Condition condition) {
        final Condition c = condition;
        if (negateNext) {
            negateNext = false;
            condition = new Condition() {
                @Override
                public boolean test(Object row) {
                    return !c.test(row);
                }
            };
        }
        List<List<Condition>> alternatives = groups.peek().alternatives;
        alternatives.get(alternatives.size() - 1).add(condition);
        return this;
    }

    /** A condition that holds when any value at the path passes the check. */
    private interface Check {
        boolean test(Object value);
    }

    private RealmQuery<E> any(final String field, final Check check) {
        return add(new Condition() {
            @Override
            public boolean test(Object row) {
                // The field path is resolved only when a row is tested, so an unknown field name
                // throws only when the rows are worked out, and never if there are no rows; Realm
                // instead throws IllegalArgumentException as soon as the condition is added.
                for (Object value : Store.values(row, field)) {
                    if (check.test(value)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    RealmQuery<E> linkingTo(final String field, final Object target) {
        return any(field, new Check() {
            @Override
            public boolean test(Object value) {
                return value == target || value instanceof RealmList && ((RealmList<?>) value).items.contains(target);
            }
        });
    }

    // ---- grouping ----

    public RealmQuery<E> beginGroup() {
        groups.push(new Group(negateNext));
        negateNext = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("endGroup() has no matching beginGroup()");
        }
        final Group group = groups.pop();
        List<List<Condition>> alternatives = groups.peek().alternatives;
        alternatives.get(alternatives.size() - 1).add(new Condition() {
            @Override
            public boolean test(Object row) {
                return group.test(row) != group.negated;
            }
        });
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<Condition>());
        return this;
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    // ---- conditions ----

    private RealmQuery<E> equal(String field, final Object value, final Case casing) {
        return any(field, new Check() {
            @Override
            public boolean test(Object v) {
                return Store.same(v, value, casing);
            }
        });
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return equal(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, String value, Case casing) {
        return equal(field, value, casing);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return equal(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return equal(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return equal(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return not().equal(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String field, Integer value) {
        return not().equal(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String field, Long value) {
        return not().equal(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String field, Boolean value) {
        return not().equal(field, value, Case.SENSITIVE);
    }

    private RealmQuery<E> oneOf(String field, final Object[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        return any(field, new Check() {
            @Override
            public boolean test(Object v) {
                for (Object value : values) {
                    if (Store.same(v, value, Case.SENSITIVE)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public RealmQuery<E> in(String field, String[] values) {
        return oneOf(field, values);
    }

    public RealmQuery<E> in(String field, Integer[] values) {
        return oneOf(field, values);
    }

    private RealmQuery<E> text(String field, final Pattern pattern) {
        return any(field, new Check() {
            @Override
            public boolean test(Object v) {
                return v instanceof String && pattern.matcher((String) v).matches();
            }
        });
    }

    private static Pattern pattern(String regex, Case casing) {
        return Pattern.compile(regex, casing == Case.INSENSITIVE
                ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL : Pattern.DOTALL);
    }

    public RealmQuery<E> contains(String field, String value) {
        return contains(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        return text(field, pattern(".*" + Pattern.quote(value) + ".*", casing));
    }

    public RealmQuery<E> beginsWith(String field, String value) {
        return beginsWith(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> beginsWith(String field, String value, Case casing) {
        return text(field, pattern(Pattern.quote(value) + ".*", casing));
    }

    public RealmQuery<E> like(String field, String value) {
        return like(field, value, Case.SENSITIVE);
    }

    /** '*' stands for any run of characters, '?' for one. */
    public RealmQuery<E> like(String field, String value, Case casing) {
        StringBuilder regex = new StringBuilder();
        for (char c : value.toCharArray()) {
            regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return text(field, pattern(regex.toString(), casing));
    }

    private RealmQuery<E> compared(String field, final Object value, final int low, final int high) {
        return any(field, new Check() {
            @Override
            public boolean test(Object v) {
                if (v == null) {
                    return false;
                }
                int c = Integer.signum(Store.compare(v, value));
                return c >= low && c <= high;
            }
        });
    }

    public RealmQuery<E> greaterThan(String field, long value) {
        return compared(field, value, 1, 1);
    }

    public RealmQuery<E> lessThan(String field, long value) {
        return compared(field, value, -1, -1);
    }

    public RealmQuery<E> isNull(String field) {
        return any(field, new Check() {
            @Override
            public boolean test(Object v) {
                return v == null;
            }
        });
    }

    public RealmQuery<E> isNotNull(String field) {
        return not().isNull(field);
    }

    /** A null or empty string, or an empty list. */
    public RealmQuery<E> isEmpty(String field) {
        // A non-null value of any other type, such as a number, simply fails this check here,
        // whereas Realm throws IllegalArgumentException for isEmpty on a field that is not a
        // string, binary or list field.
        return any(field, new Check() {
            @Override
            public boolean test(Object v) {
                return v == null || v instanceof String && ((String) v).isEmpty()
                        || v instanceof RealmList && ((RealmList<?>) v).items.isEmpty();
            }
        });
    }

    public RealmQuery<E> isNotEmpty(String field) {
        return not().isEmpty(field);
    }

    // ---- results ----

    /** The matching objects as they are now, sorted and made distinct as asked. */
    @SuppressWarnings("unchecked")
    List<E> rows() {
        if (groups.size() > 1) {
            throw new UnsupportedOperationException("Missing endGroup()");
        }
        List<E> rows = new ArrayList<>();
        Iterable<?> all = source != null ? new ArrayList<>(source) : store.snapshot(clazz);
        for (Object row : all) {
            if (root.test(row)) {
                rows.add((E) row);
            }
        }
        if (distinctField != null) {
            Set<String> seen = new HashSet<>();
            List<E> distinct = new ArrayList<>();
            for (E row : rows) {
                if (seen.add(String.valueOf(Store.values(row, distinctField)))) {
                    distinct.add(row);
                }
            }
            rows = distinct;
        }
        if (sortFields != null) {
            final String[] fields = sortFields;
            final Sort[] orders = sortOrders;
            Collections.sort(rows, new Comparator<E>() {
                @Override
                public int compare(E a, E b) {
                    for (int i = 0; i < fields.length; i++) {
                        int c = Store.compare(Store.values(a, fields[i]).get(0), Store.values(b, fields[i]).get(0));
                        if (c != 0) {
                            return orders[i] == Sort.DESCENDING ? -c : c;
                        }
                    }
                    return 0;
                }
            });
        }
        return rows;
    }

    private void checkRealm() {
        // Only whether the Realm is open is checked here; Realm also throws IllegalStateException
        // when the query is used on a thread other than the one that opened its Realm.
        if (realm != null) {
            realm.checkOpen();
        }
    }

    public RealmResults<E> findAll() {
        checkRealm();
        return new RealmResults<>(new RealmQuery<>(this));
    }

    public E findFirst() {
        checkRealm();
        List<E> rows = rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        checkRealm();
        return rows().size();
    }

    public RealmQuery<E> sort(String field) {
        return sort(new String[] {field}, new Sort[] {Sort.ASCENDING});
    }

    public RealmQuery<E> sort(String field, Sort order) {
        return sort(new String[] {field}, new Sort[] {order});
    }

    public RealmQuery<E> sort(String[] fields, Sort[] orders) {
        if (fields.length != orders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        sortFields = fields;
        sortOrders = orders;
        return this;
    }

    public RealmResults<E> findAllSorted(String field, Sort order) {
        return sort(field, order).findAll();
    }

    public RealmResults<E> findAllSorted(String[] fields, Sort[] orders) {
        return sort(fields, orders).findAll();
    }

    /** The first object of each value of the field. */
    public RealmResults<E> distinct(String field) {
        distinctField = field;
        return findAll();
    }

    RealmQuery<E> sorted(String[] fields, Sort[] orders) {
        return new RealmQuery<>(this).sort(fields, orders);
    }

    public Number sum(String field) {
        checkRealm();
        return Aggregate.sum(rows(), field);
    }

    public Number max(String field) {
        checkRealm();
        return Aggregate.extreme(rows(), field, 1);
    }

    public Number min(String field) {
        checkRealm();
        return Aggregate.extreme(rows(), field, -1);
    }

    /** Sums and extremes over a list of objects. */
    static final class Aggregate {
        static Number sum(List<?> rows, String field) {
            long whole = 0;
            double real = 0;
            boolean floating = false;
            for (Object row : rows) {
                // Values that are not numbers are skipped, so summing a text field gives 0 here,
                // while Realm rejects sum on a non-numeric field with IllegalArgumentException.
                Object v = Store.values(row, field).get(0);
                if (v instanceof Double || v instanceof Float) {
                    floating = true;
                    real += ((Number) v).doubleValue();
                } else if (v instanceof Number) {
                    whole += ((Number) v).longValue();
                }
            }
            return floating ? (Number) (real + whole) : (Number) whole;
        }

        static Number extreme(List<?> rows, String field, int sign) {
            Object best = null;
            for (Object row : rows) {
                Object v = Store.values(row, field).get(0);
                if (v != null && (best == null || Integer.signum(Store.compare(v, best)) == sign)) {
                    best = v;
                }
            }
            if (best instanceof Integer || best instanceof Short || best instanceof Byte) {
                return ((Number) best).longValue();
            }
            return best instanceof Float ? (Number) ((Float) best).doubleValue() : (Number) best;
        }
    }
}
