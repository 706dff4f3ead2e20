package com.aldevex.util;

import com.aldevex.search.HomeAnnotation;
import com.aldevex.search.PropertyField;
import com.aldevex.search.SortField;

import comparators.ListingDateComparator;
import comparators.MlsIdComparator;
import comparators.PriceComparator;
import comparators.PropertyStatusComparator;
import comparators.SqrFootageComparator;
import app.brand.BrandConfig;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * AnnotationSorter allows for custom sorting of HomeAnnotation properties
 */

public class AnnotationSorter {
	/**
	 * Creates the sorter. A brand may provide its own subclass named HomeAnnotationSorter
	 * in its util package.
	 *
	 * @return the brand's HomeAnnotationSorter subclass if it exists, otherwise
	 * a generic AnnotationSorter base instance.
	 */
	public static AnnotationSorter getInstance() {
		// The brand class is looked up by name. Any failure falls back to the base sorter: a
		// missing class, no public no-arg constructor, or a class that is not an AnnotationSorter.
		AnnotationSorter sorter = null;

		try {
			final Class<?> sorterClass = Class.forName(
					String.format("%s.util.HomeAnnotationSorter", BrandConfig.getInstance().getBrandClass())
			);

			// no arguments to pass, we just want a sorter
			final Constructor<?> constructor = sorterClass.getConstructor();
			sorter = (AnnotationSorter)constructor.newInstance();

		} catch (final Exception e) {
			sorter = new AnnotationSorter();
		}

		return sorter;
	}

	/**
	 * Protected, so instances come only from getInstance() or subclasses.
	 */
	protected AnnotationSorter() {

	}

	/**
	 * Returns a sorted copy and never reorders the input. A null list or field returns the input
	 * itself. An unknown field, or a status sort without mraPropertyStatusSortOrderList, returns
	 * an unsorted copy.
	 */
	public List<HomeAnnotation> sort(final List<HomeAnnotation> list, final SortField sortField) {
		Comparator<HomeAnnotation> c = null;
		List<HomeAnnotation> newList = list;

		if (list != null && sortField != null) {
			newList = new ArrayList<>(list);

			if (sortField.getFieldName().equals(PropertyField.PRICE.getName())) {
				c = new PriceComparator(sortField.getSortOrder());

			} else if (sortField.getFieldName().equals(PropertyField.SQR_FOOTAGE.getName())) {
				c = new SqrFootageComparator(sortField.getSortOrder());

			} else if (sortField.getFieldName().equals(PropertyField.MLS_ID.getName())) {
				c = new MlsIdComparator(sortField.getSortOrder());

			} else if (sortField.getFieldName().equals(PropertyField.LISTING_DATE.getName())) {
				c = new ListingDateComparator(sortField.getSortOrder());

			} else if (sortField.getFieldName().equals(PropertyField.PROPERTY_STATUS.getName())) {
				final BrandConfig brandConfig = BrandConfig.getInstance();
				final List<String> propertyStatusOrderList = brandConfig.getStringList("mraPropertyStatusSortOrderList");
				if (propertyStatusOrderList != null) {
					c = new PropertyStatusComparator(propertyStatusOrderList);
				}
			}

			if (c != null) {
				// Collections.sort is stable, so equal items keep their input order.
				Collections.sort(newList, c);
			}
		}

		return newList;
	}
}
