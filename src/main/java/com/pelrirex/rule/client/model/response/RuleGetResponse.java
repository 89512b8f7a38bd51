package com.pelrirex.rule.client.model.response;

import com.pelrirex.rule.client.model.RuleConfigDto;
import lombok.Data;

import java.util.List;

/**
 * The rule server's reply to a rule list request: {"result":{"records":[...]}}.
 */
@Data
public class RuleGetResponse {
    private Result result;

    @Data
    public static class Result {
        private List<RuleConfigDto> records;
    }
}
