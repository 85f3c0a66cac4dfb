package search;

import welrolin.ValueMapper;
import analytics.MessageChecker;
import aasa.policy.XmlPolicyParser;
import kotlin.jvm.internal.Intrinsics;
import query.Query;
import query.QueryBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class SearchQuery implements Query {

    public final String query;

    /**
     * Mode 1 rejects a missing query through Intrinsics.checkNotNullParameter; every other mode stores the
     * value unchecked, so it may be null.
     */
    public SearchQuery(String query, int mode) {
        switch(mode) {
            case 1:
                Intrinsics.checkNotNullParameter(query, "query");
                this.query = query;
                break;
            default:
                this.query = query;
        }
    }

    // Default separator
    public SearchQuery() {
        this.query = ", ";
    }

    public SearchQuery(final SearchQuery searchQuery){
        this.query =  searchQuery.query;
    }

    @Override
    public String getQuery(){
        return query;
    }

    @Override
    public void accept(QueryBinder visitor){
    }

    
    /**
     * Results are gathered by XmlPolicyParser while MessageChecker walks the query; the returned
     * list is new on each call.
     */
    public ArrayList fetchResults(){
        ArrayList dataList = new ArrayList<>();
        HashMap map = new HashMap<>();
        XmlPolicyParser collector = new XmlPolicyParser(map, dataList, 1);
        MessageChecker.parseXmlFile(query, collector);
        return dataList;
    }

    
    public int fetchCount(){
        int res = 0;
        // A one-element array lets ValueMapper hand back a value; "0" stays when nothing is
        // written.
        String[] temp = new String[] {"0"};
        ValueMapper mapper = new ValueMapper(2, temp);
        MessageChecker.parseXmlFile(query, mapper);
        // A non-numeric mapped value is logged and the count falls back to 0 rather than throwing.
        try {
            res = Integer.parseInt(temp[0]);
        } catch (NumberFormatException err) {
            err.printStackTrace();
        }
        return res;
    }

    public CharSequence toCharSequence(Object object) {
        Objects.requireNonNull(object);
        return object instanceof CharSequence ? (CharSequence)object : object.toString();
    }
}
