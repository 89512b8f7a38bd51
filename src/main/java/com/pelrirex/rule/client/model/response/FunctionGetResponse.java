package com.pelrirex.rule.client.model.response;

import com.pelrirex.rule.client.model.FunctionWithParamWrapper;
import lombok.Data;

import java.util.List;

/**
 * The rule server's reply to a function list request: {"result":{"records":[...]}}.
 */
@Data
public class FunctionGetResponse {
    private Result result;

    @Data
    public static class Result {
        private List<FunctionWithParamWrapper> records;
    }
}
