/*
 * Turns a listing's details JSON into the page model. map builds the optional header object and
 * each tab object with the same annotation, and keeps only the tabs that report content.
 * createWidget is the factory for a single widget: it reads "type" as text, resolves it through
 * WidgetType and builds the matching widget class from the same JSON, or returns null when nothing
 * matches. The shared instance holds no state.
 */
package parsing;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.aldevex.listingdetails.WidgetType;
import com.aldevex.listingdetails.models.ListingDetails;
import com.aldevex.listingdetails.models.ListingDetailsTab;
import com.aldevex.listingdetails.widgets.ActionsWidget;
import com.aldevex.listingdetails.widgets.AgentWidget;
import com.aldevex.listingdetails.widgets.ButtonActionWidget;
import com.aldevex.listingdetails.widgets.CommuteTimeWidget;
import com.aldevex.listingdetails.widgets.GalmeViaWidget;
import com.aldevex.listingdetails.widgets.HeaderWidget;
import com.aldevex.listingdetails.widgets.HistoryWidget;
import com.aldevex.listingdetails.widgets.ListingDetailsWidget;
import com.aldevex.listingdetails.widgets.MapDirectionsWidget;
import com.aldevex.listingdetails.widgets.MortgageCalcWidget;
import com.aldevex.listingdetails.widgets.OpenHouseWidget;
import com.aldevex.listingdetails.widgets.ParagraphWidget;
import com.aldevex.listingdetails.widgets.RemarksWidget;
import com.aldevex.listingdetails.widgets.RequestWidget;
import com.aldevex.listingdetails.widgets.SchoolInfoWidget;
import com.aldevex.search.HomeAnnotation;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the listing details page from the listing's details JSON: {"header": {...}, "tabs":
 * [{"name", "widgets": [...]}]}, each widget naming its kind under "type" (a WidgetType key).
 */
public class AnnotationMapper {
    private static final AnnotationMapper instance = new AnnotationMapper();

    public static AnnotationMapper getInstance() {
        return instance;
    }

    /**
     * The header and the tabs that have content; a missing header stays null.
     */
    public static ListingDetails map(JsonObject json, HomeAnnotation annotation) {
        HeaderWidget header = null;
        // Both checks are needed because getAsJsonObject throws when the value is not an object. A
        // "header" that is a string, an array or JSON null leaves header null instead of failing
        // the whole page.
        if (json.has("header") && json.get("header").isJsonObject()) {
            header = new HeaderWidget(json.getAsJsonObject("header"), annotation);
        }
        List<ListingDetailsTab> tabs = new ArrayList<>();
        // A missing or non-array "tabs" field, or non-object entries inside it, simply add
        // nothing, so a non-null list is always passed on.
        if (json.has("tabs") && json.get("tabs").isJsonArray()) {
            JsonArray tabsJson = json.getAsJsonArray("tabs");
            for (JsonElement element : tabsJson) {
                if (element.isJsonObject()) {
                    ListingDetailsTab tab = new ListingDetailsTab(element.getAsJsonObject(), annotation);
                    // A tab that reports no content is dropped here, so an array of three tabs
                    // where one is empty yields two tabs, in array order.
                    if (tab.hasContent()) {
                        tabs.add(tab);
                    }
                }
            }
        }
        return new ListingDetails(header, tabs);
    }

    /**
     * The widget for the json's "type", or null for an unknown type or one with no widget view.
     */
    public ListingDetailsWidget createWidget(JsonObject json, HomeAnnotation annotation) {
        // extractString gives an object or array value as its JSON text, so a non-string "type"
        // reaches determineType as that text rather than as null.
        WidgetType type = WidgetType.determineType(JsonFieldReader.extractString(json, "type"));
        if (type == null) {
            return null;
        }
        switch (type) {
            case Actions:
                return new ActionsWidget(json, annotation);
            case Agent:
                return new AgentWidget(json, annotation);
            case ButtonAction:
                return new ButtonActionWidget(json, annotation);
            case CommuteTime:
                return new CommuteTimeWidget(json, annotation);
            case GalmeVia:
                return new GalmeViaWidget(json, annotation);
            case Header:
                return new HeaderWidget(json, annotation);
            case History:
                return new HistoryWidget(json, annotation);
            case MapDirections:
                return new MapDirectionsWidget(json, annotation);
            case MortgageCalc:
                return new MortgageCalcWidget(json, annotation);
            case OpenHouse:
                return new OpenHouseWidget(json, annotation);
            case Paragraph:
                return new ParagraphWidget(json, annotation);
            case Remarks:
                return new RemarksWidget(json, annotation);
            case Request:
                return new RequestWidget(json, annotation);
            case SchoolInfo:
                return new SchoolInfoWidget(json, annotation);
            // A tab is itself returned as a widget, so tab JSON passed here builds a
            // ListingDetailsTab without map's content check.
            case Tab:
                return new ListingDetailsTab(json, annotation);
            // Any WidgetType value not listed above has no widget class, and the caller receives
            // null, as it does for an unresolved type.
            default:
                return null;
        }
    }
}
