/*
 * Puts every popular school first and orders popular schools by their index in the adapter's
 * source list. All other schools are ordered by the difference of their slugs' first characters:
 * 'C' minus 'A' is 2, so A comes before C.
 */
package com.evralin.shaihei.ui.adapter;

import com.evralin.shaihei.models.School;

import java.util.Comparator;

class SchoolComparator implements Comparator<School> {
    final SchoolListAdapter adapter;

    SchoolComparator(SchoolListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(School lhs, School rhs) {
        return compareSchools(lhs, rhs);
    }

    public int compareSchools(School lhs, School rhs) {
        return (lhs.isPopular() && rhs.isPopular()) ? (adapter.getSourceList().indexOf(lhs) - adapter.getSourceList().indexOf(rhs)) :
                (lhs.isPopular() ? -1 : (rhs.isPopular() ? 1 : lhs.getFirstCharOfSlug() - rhs.getFirstCharOfSlug()));
    }
}
